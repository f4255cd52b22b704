// Stand-in for Play Core's ReviewInfo (not served here): the token a review flow is launched with.
package e.f.a.g.a.g;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
