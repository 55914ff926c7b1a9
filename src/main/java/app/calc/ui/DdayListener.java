package app.calc.ui;

/** What DdayEditFragment tells the screen that shows it. */
public interface DdayListener {
    /** The edited D-day was deleted: the editor has nothing left to show. */
    void onDdayDeleted();
}
