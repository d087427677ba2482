// Stand-in for the Alibaba RTC SDK (org.webrtc.alirtcInterface, not served): a subscriber, named
// only as a callback parameter.
package org.webrtc.alirtcInterface;

public class AliSubscriberInfo {
}
