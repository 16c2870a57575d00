// Stand-in for the NexPlayer SDK's NexPictureTimingInfo, only passed through listener signatures.
package com.lanlaza.nexplayerengine;

public class NexPictureTimingInfo {
}
