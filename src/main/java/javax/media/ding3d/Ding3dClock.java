package javax.media.ding3d;

/**
 * 获取系统时间
 */
public class Ding3dClock {
    /**
     * Nanoseconds per millisecond
     */
    private static final long nsecPerMsec = 1000 * 1000;

    /**
     * 获取系统时间误差修正公式
     */
    private static boolean skewAdjustedClock = false;

    /**
     * Offset between the system time and the nanosecond timer, in milliseconds
     */
    private static long deltaTime;
    static {
        // First request several times since we want to guarantee
        // that the classes/methods are loaded.
        System.currentTimeMillis();
        System.nanoTime();
        long baseTime;
        long baseTimerValue;
        // Both clocks are read back to back so the offset describes one instant. For example,
        // 1,000,000 ms and 5,000,000,000 ns give deltaTime 995,000.
        synchronized (Ding3dClock.class) {
            baseTime = System.currentTimeMillis();
            baseTimerValue = System.nanoTime();
        }
        // Convert to milliseconds
        deltaTime = baseTime - (baseTimerValue / nsecPerMsec);

    }

    /**
     * Don't let people instantiate this class.
     */
    private Ding3dClock() {
    }

    /**
     * 获取系统时间
     * @return
     */
    public static long currentTimeMillis() {
        long time;

        if (!skewAdjustedClock) {
            // This follows the nanosecond timer, so later changes to the system clock do not move
            // the result.
            time = System.nanoTime() / nsecPerMsec + deltaTime;
        } else {

            time = System.nanoTime() / nsecPerMsec + deltaTime;
            long sysTime = System.currentTimeMillis();

            // If the derived time drifts more than 50 ms from the system clock, the offset is
            // recomputed and the time is read again.
            if (Math.abs(time - sysTime) > 50) {
                long baseTime;
                long baseTimerValue;

                synchronized (Ding3dClock.class) {
                    baseTime = System.currentTimeMillis();
                    baseTimerValue = System.nanoTime();
                }

                // Convert to milliseconds
                deltaTime = baseTime - (baseTimerValue / nsecPerMsec);
                time = System.nanoTime() / nsecPerMsec + deltaTime;
            }
        }
        return time;
    }

}
