package app.ads; public interface DismissCallback extends SelectionCallback {}
