/*
 * Stand-in for cardslib's CardListDragDropView (no registry serves cardslib): listviewanimations'
 * DynamicListView with drag and drop on, started from the handle that CardDragDropArrayAdapter
 * puts on each card, or on long click when the adapter allows it.
 */
package it.gmariotti.cardslib.library.extra.dragdroplist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

import it.gmariotti.cardslib.library.extra.dragdroplist.internal.CardDragDropArrayAdapter;

public class CardListDragDropView extends DynamicListView {

    public CardListDragDropView(Context context) {
        this(context, null);
    }

    public CardListDragDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerHeight(0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        enableDragAndDrop();
        setDraggableManager(new TouchViewDraggableManager(CardDragDropArrayAdapter.HANDLE_ID));
        if (adapter instanceof CardDragDropArrayAdapter
                && ((CardDragDropArrayAdapter) adapter).isEnableDragSupportOnLongClickOnCard()) {
            setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    startDragging(position - getHeaderViewsCount());
                    return true;
                }
            });
        }
    }
}
