/**
 * A 2-D point or vector in fixed point with 6 fraction bits (64 = 1.0). The pitch spans x
 * 1280..43136 and y 1280..22720, so squares of coordinates are taken in long.
 */
public final class Vec2 {

    public int x;
    public int y;

    public Vec2() {
    }

    public Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Vec2(Vec2 v) {
        x = v.x;
        y = v.y;
    }

    /**
     * With pixels set, x and y are whole pixels and are shifted into fixed point: (true, 674,
     * 170) gives (43136, 10880).
     */
    public Vec2(boolean pixels, int x, int y) {
        if (pixels) {
            x <<= 6;
            y <<= 6;
        }
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vec2 v) {
        x = v.x;
        y = v.y;
    }

    public Vec2 copy() {
        return new Vec2(x, y);
    }

    /** Sets the vector to zero. */
    public void stop() {
        x = 0;
        y = 0;
    }

    public void add(Vec2 v) {
        x += v.x;
        y += v.y;
    }

    public void subtract(Vec2 v) {
        x -= v.x;
        y -= v.y;
    }

    /** Length in the same fixed point: (192, 256) gives 320. */
    public int length() {
        return Utils.isqrt((long) x * x + (long) y * y);
    }

    /** Distance to v, in fixed point. */
    public int dist(Vec2 v) {
        // The differences are taken in int, which the pitch range keeps far from overflow; only
        // the squares need long.
        long dx = v.x - x;
        long dy = v.y - y;
        return Utils.isqrt(dx * dx + dy * dy);
    }

    /**
     * Squared distance in fixed point, i.e. (dx*dx + dy*dy) / 64, the scale of
     * Utils.multiply(d, d): 10 pixels (640) give 6400. The whole pitch diagonal fits an int.
     */
    public int distSq(Vec2 v) {
        long dx = v.x - x;
        long dy = v.y - y;
        return (int) ((dx * dx + dy * dy) >> 6);
    }

    /**
     * Scales to length 64 (1.0) and returns this vector, so it also serves as unit(). A zero
     * vector stays zero.
     */
    public Vec2 normalize() {
        setLength(64);
        return this;
    }

    /**
     * Scales to the given length, keeping the direction; a negative length points the other
     * way (friction: setLength(-8) is 8 against the motion). A zero vector stays zero.
     */
    public void setLength(int len) {
        int current = length();
        if (current == 0) {
            return;
        }
        // Each part is rounded to nearest, so the new length can miss len by a unit: (192, 256)
        // normalized gives (38, 51), from 38.4 and 51.2.
        x = divide((long) x * len, current);
        y = divide((long) y * len, current);
    }

    /**
     * Raises a non-zero vector shorter than min to length min. The kick code sets the ball's
     * velocity with setLength(speed) and then limit(64), so a kick moves the ball at least one
     * pixel per tick (kick speeds are hundreds of units; a cap at 64 would stop every kick).
     */
    public void limit(int min) {
        int current = length();
        // A zero vector has no direction, so it is left at zero rather than raised.
        if (current != 0 && current < min) {
            setLength(min);
        }
    }

    /** Fixed-point multiply of both parts, rounding toward zero: 48 scales by 0.75. */
    public void multiply(int factor) {
        // Dividing rather than shifting rounds toward zero, so negative parts scale like positive
        // ones: -1 times 48 gives 0, where >> 6 would give -1.
        x = (int) ((long) x * factor / 64);
        y = (int) ((long) y * factor / 64);
    }

    /** Fixed-point cross product x*v.y - y*v.x: its sign tells on which side of this vector v lies. */
    public int cross(Vec2 v) {
        return (int) (((long) x * v.y - (long) y * v.x) / 64);
    }

    /** Fixed-point dot product: two unit vectors give 64 (1.0) when equal. */
    public int dot(Vec2 v) {
        return (int) (((long) x * v.x + (long) y * v.y) / 64);
    }

    /**
     * The point where segment a1-a2 meets segment b1-b2, ends included, or null when they do
     * not meet or are parallel.
     */
    public static Vec2 intersect(Vec2 a1, Vec2 a2, Vec2 b1, Vec2 b2) {
        long ax = a2.x - a1.x;
        long ay = a2.y - a1.y;
        long bx = b2.x - b1.x;
        long by = b2.y - b1.y;
        // Zero also when either segment has no length, so a point segment never meets anything.
        long denom = ax * by - ay * bx;
        if (denom == 0) {
            return null;
        }
        long cx = b1.x - a1.x;
        long cy = b1.y - a1.y;
        // a1 + a * t / denom lies on b when t = c x b, and b1 + b * u / denom lies on a when
        // u = c x a; both fractions must lie in 0..1.
        long t = cx * by - cy * bx;
        long u = cx * ay - cy * ax;
        // With denom made positive, the bounds test on t and u needs one sign only.
        if (denom < 0) {
            denom = -denom;
            t = -t;
            u = -u;
        }
        if (t < 0 || t > denom || u < 0 || u > denom) {
            return null;
        }
        // t / denom is the fraction along a; the product is formed before dividing to keep the
        // fixed-point precision.
        return new Vec2((int) (a1.x + ax * t / denom), (int) (a1.y + ay * t / denom));
    }

    // Divides by a positive divisor, rounding to the nearest integer.
    private static int divide(long value, int divisor) {
        // Java division truncates, so half the divisor is added with the value's sign, rounding
        // halves away from zero: divide(7, 2) is 4 and divide(-7, 2) is -4.
        return (int) ((value + (value < 0 ? -(divisor >> 1) : divisor >> 1)) / divisor);
    }
}
