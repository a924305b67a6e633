package app.graph;

/**
 * Eine PriorityQueue
 *
 * Speichert Nodes in einem bestimmten Bucket im Array buckets.
 * Der Bucket stellt eine Einordnung der Nodes in eine Sortierung dar,
 * je hoeher der Wert in einem Bucket, desto hoeher ist die Prioritaet
 *
 * Nodes haben bestimmte Indexe  die zur Identifizierung des Buckets genutzt
 * werden.
 */
class BucketQueue implements NodeBuffer {

    private y.d.x[] buckets;
    private int maxBucket;
    /**
     * An upper bound on the highest non-empty bucket, which poll and isEmpty2 lower lazily; -1
     * means empty.
     */
    private int currentBucket;

    public BucketQueue(int maxBucket) {

        int b = Counter.count;

        this.maxBucket = maxBucket;
        currentBucket = -1;
        buckets = new y.d.x[maxBucket + 1];
        for (int i = 0; i < maxBucket + 1; i++) {

            buckets[i] = new y.d.x();

            if (b != 0) {
                break;
            }

        }
    }

    public y.d.y_2 poll() {

        // Takes from the highest non-empty bucket at or below currentBucket, and returns null when
        // there is none.
        int b = Counter.count;

        while (currentBucket >= 0 && buckets[currentBucket].isEmpty()) {

            currentBucket--;

            if (b != 0) {
                break;
            }

        }
        if (currentBucket >= 0) {
            return buckets[currentBucket].g();
        } else {
            return null;
        }
    }

    public void offer(y.d.y_2 node, int bucket) {

        // bucket must lie between 0 and maxBucket.
        buckets[bucket].if__4(node);
        if (bucket > currentBucket) {
            currentBucket = bucket;
        }
    }

    public void push(y.d.y_2 node, int bucket) {

        // Unlike offer, push does not raise currentBucket. A node pushed above currentBucket stays
        // unseen by poll and isEmpty2 until an offer reaches that bucket.
        y.d.x list = buckets[bucket];
        list.add(node);
    }

    public boolean isEmpty2() {

        int b = Counter.count;

        while (currentBucket >= 0) {

            if (!buckets[currentBucket].isEmpty()) {
                break;
            }
            currentBucket--;

            if (b != 0) {
                break;
            }

        }
        return currentBucket < 0;
    }

    public void clear2() {

        int b = Counter.count;

        for (int i = 0; i <= maxBucket; i++) {

            buckets[i].clear();

            if (b != 0) {
                return;
            }

        }
        currentBucket = -1;
    }
}
