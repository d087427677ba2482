// Stand-in for Luban's CompressionPredicate (not served): false hands the file back uncompressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
