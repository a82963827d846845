package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in of the host's entry grid: its selected rows. */
public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        this.selectRows = rows;
    }
}
