/*
 * Two shared queues of pending orders, one per channel, each entry mapping a trade id to its order
 * JSON; Vector synchronizes each single operation.
 */
package com.brivovia.payment.sdk.order.notify;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * Orders waiting for the heartbeat to start their queries, each a map of one trade id to its order.
 */
public class QueryQueues {
    public static Vector<HashMap<String, JSONObject>> paymentWallQueue = new Vector<HashMap<String, JSONObject>>();
    public static Vector<HashMap<String, JSONObject>> fortumoQueue = new Vector<HashMap<String, JSONObject>>();
}
