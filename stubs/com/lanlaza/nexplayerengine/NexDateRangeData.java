// Stand-in for the NexPlayer SDK's NexDateRangeData, only passed through listener signatures.
package com.lanlaza.nexplayerengine;

public class NexDateRangeData {
}
