/*
 * Keeps pending requests in one static PriorityQueue shared by the whole process, ordered by
 * RequestItem, and starts SelrevoService queue processing whenever something is added. Callers
 * read with getFirst and drop with removeFirst, so an item stays queued until it is explicitly
 * removed.
 */
package co.selrevo.network.model;

import co.selrevo.Selrevo;
import co.selrevo.SelrevoService;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;

import java.util.PriorityQueue;

public class RequestQueue {
    private static PriorityQueue<RequestItem> queue = new PriorityQueue<>();

    public RequestQueue() {
        // Creating any instance replaces the shared static queue with an empty one, so items still
        // pending are dropped.
        queue = new PriorityQueue<>();
    }

    public static void put(RequestItem.RequestType requestType, Object requestObject) {
        // The request is turned into JSON now, so later changes to the object do not reach the
        // queued item.
        queue.add(new RequestItem(requestType, Selrevo.gson.toJson(requestObject)));
        SelrevoUtils.doNothing("[RequestQueue] - Enqueue  " + requestType);

        SelrevoService.startProcessQueue();
    }

    public static RequestItem getFirst() {
        return queue.peek();
    }

    public static void removeFirst() {
        queue.poll();
    }

    public static void clear() {
        queue.clear();
    }

    public static boolean isEmpty() {
        return queue.isEmpty();
    }

    public static int size() {
        return queue.size();
    }

    public static PriorityQueue<RequestItem> getQueue() {
        // Returns the live queue, not a copy, so changes made through it affect every caller.
        return queue;
    }

    /*
    ---- Persist ----
    */
    public static RequestQueue refreshQueueFromPersist() {
        RequestQueue requestQueue;
        String queueJson = SharedPrefs.getRequestQueueData();
        if (queueJson != null) {
            requestQueue = Selrevo.gson.fromJson(queueJson, RequestQueue.class);
        } else {
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }

    public void writeQueueToPersist() {
        String queueJson = Selrevo.gson.toJson(this);
        SharedPrefs.setRequestQueueData(queueJson);
    }
}
