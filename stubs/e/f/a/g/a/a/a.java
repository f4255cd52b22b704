// Stand-in for Play Core's AppUpdateInfo (not served here; short name a): the update availability.
package e.f.a.g.a.a;

public class a {
    private final int availability;

    /** 1 no update available, 2 update available, 3 developer-triggered update in progress. */
    public a(int availability) {
        this.availability = availability;
    }

    /** The update availability. */
    public int q() {
        return availability;
    }
}
