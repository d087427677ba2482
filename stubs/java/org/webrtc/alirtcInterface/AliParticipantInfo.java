// Stand-in for the Alibaba RTC SDK (org.webrtc.alirtcInterface, not served): a participant, named
// only as a callback parameter.
package org.webrtc.alirtcInterface;

public class AliParticipantInfo {
}
