// Stand-in for ScrollablePanel (the library is not served): a table whose first row stays on top while the rows below scroll; all of it scrolls sideways.
package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The first column scrolls sideways with the others here, unlike ScrollablePanel, which keeps both
 * the first row and the first column in place.
 */
public class ScrollablePanel extends FrameLayout {
    private PanelAdapter mPanelAdapter;
    private final RowHolder mHeader;
    private final RecyclerView mRows;
    private final RecyclerView.Adapter<RowHolder> mRowsAdapter;
    // Each column is as wide as its widest cell bound so far.
    private int[] mColumnWidths = new int[0];

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setFillViewport(true);
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        mHeader = new RowHolder(new LinearLayout(context));
        table.addView(mHeader.itemView);
        mRows = new RecyclerView(context);
        mRows.setLayoutManager(new LinearLayoutManager(context));
        mRowsAdapter = new RecyclerView.Adapter<RowHolder>() {
            @Override
            public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RowHolder(new LinearLayout(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(RowHolder holder, int position) {
                holder.bind(position + 1);
            }

            @Override
            public int getItemCount() {
                return mPanelAdapter == null ? 0 : Math.max(0, mPanelAdapter.getRowCount() - 1);
            }
        };
        mRows.setAdapter(mRowsAdapter);
        table.addView(mRows, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        scroll.addView(table, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(scroll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setPanelAdapter(PanelAdapter panelAdapter) {
        mPanelAdapter = panelAdapter;
        notifyDataSetChanged();
    }

    /** Binds the header row and the rows on screen again. */
    public void notifyDataSetChanged() {
        if (mPanelAdapter != null && mPanelAdapter.getRowCount() > 0) {
            mHeader.bind(0);
        }
        mRowsAdapter.notifyDataSetChanged();
    }

    /** A row of cells, each the ViewHolder the PanelAdapter made for its view type. */
    private class RowHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mRow;
        private final List<Cell> mCells = new ArrayList<>();

        RowHolder(LinearLayout row) {
            super(row);
            mRow = row;
        }

        void bind(int row) {
            int columns = mPanelAdapter.getColumnCount();
            if (mColumnWidths.length != columns) {
                mColumnWidths = new int[columns];
            }
            boolean widened = false;
            for (int col = 0; col < columns; col++) {
                int type = mPanelAdapter.getItemViewType(row, col);
                if (col == mCells.size() || mCells.get(col).type != type) {
                    Cell cell = new Cell(mPanelAdapter.onCreateViewHolder(mRow, type), type);
                    if (col < mCells.size()) {
                        mRow.removeViewAt(col);
                        mCells.set(col, cell);
                    } else {
                        mCells.add(cell);
                    }
                    mRow.addView(cell.holder.itemView, col);
                    cell.layoutWidth = cell.holder.itemView.getLayoutParams().width;
                }
                Cell cell = mCells.get(col);
                View view = cell.holder.itemView;
                mPanelAdapter.onBindViewHolder(cell.holder, row, col);
                int width = cell.layoutWidth;
                if (width < 0) {
                    view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    width = view.getMeasuredWidth();
                }
                if (width > mColumnWidths[col]) {
                    mColumnWidths[col] = width;
                    widened = true;
                }
                view.getLayoutParams().width = mColumnWidths[col];
                view.requestLayout();
            }
            while (mCells.size() > columns) {
                mRow.removeViewAt(columns);
                mCells.remove(columns);
            }
            if (widened) {
                // Rows bound before still have the narrower column.
                post(ScrollablePanel.this::notifyDataSetChanged);
            }
        }
    }

    private static class Cell {
        final RecyclerView.ViewHolder holder;
        final int type;
        int layoutWidth;

        Cell(RecyclerView.ViewHolder holder, int type) {
            this.holder = holder;
            this.type = type;
        }
    }
}
