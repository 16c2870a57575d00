// Stand-in for the NexPlayer SDK's NexSessionData, only passed through listener signatures.
package com.lanlaza.nexplayerengine;

public class NexSessionData {
}
