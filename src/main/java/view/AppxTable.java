package view;

import javax.swing.JTable;

/**
 * The table a Display may hold for its rows.
 */
public class AppxTable extends JTable {
}
