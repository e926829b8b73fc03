package shared.onyx.microedition.lcdui.view;

/** What shows a record store; a RecordStore made for a view keeps it (RecordStore.getView()). */
public interface StoreView {
}
