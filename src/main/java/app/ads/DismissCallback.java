/*
 * onSelected has an empty default, so implementers may leave it out.
 */
package app.ads;

public interface DismissCallback {
    void onDismiss();

    default void onSelected(int which) {
    }
}
