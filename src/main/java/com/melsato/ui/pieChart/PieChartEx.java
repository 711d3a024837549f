/*
 * Pie chart that mirrors a shared ArrayListModel of items. The constructor copies the model's
 * current items into the chart, then registers a listener. On any add, remove or change event, the
 * listener clears the chart and re-adds every item from the event's source model, so the chart
 * always matches the whole list.
 */
package com.melsato.ui.pieChart;

import com.jgoodies.common.bean.ObservableBean;
import com.jgoodies.common.collect.ArrayListModel;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * 
 * Pie chart kept in sync with an ArrayListModel.
 * 
 */

public class PieChartEx extends PieChart implements ObservableBean {

    private ArrayListModel pieChartItemListModel = null;

    public PieChartEx(ArrayListModel<PieChartItem> alm, boolean donut) {
        super(donut);
        this.pieChartItemListModel = alm;
        // The listener only sees later changes, so existing items must be copied in here.
        for (PieChartItem aPieItemModel : alm) {
            addItem(aPieItemModel);
        }
        pieChartItemListModel.addListDataListener(new ListDataListener() {

            @Override
            public void contentsChanged(ListDataEvent e) {
                refresh(e);
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                refresh(e);

            }

            @Override
            public void intervalAdded(ListDataEvent e) {
                refresh(e);
            }

            // Rebuilds the full item list for every event kind, ignoring the event's index range.
            // The cast assumes each event comes from an ArrayListModel holding PieChartItem
            // objects.
            private void refresh(ListDataEvent e) {
                @SuppressWarnings("unchecked")
                ArrayListModel<PieChartItem> alm = (ArrayListModel<PieChartItem>) e.getSource();
                removeAllItems();
                for (PieChartItem pieChartItem : alm) {
                    addItem(pieChartItem);
                }
                repaint();
            }
        });

    }

}
