package app.ads; public interface SelectionCallback { void onDismiss(); default void onSelected(int which) {} }
