package mg.dangjian.entity;

/**
 * One option inside a VoteCheckBoxEntity group. No code reads its members yet.
 */
public class VoteCheckBoxChildEntity {
}
