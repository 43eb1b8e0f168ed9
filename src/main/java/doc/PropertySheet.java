/*
 * Builds an options window from Globals. The constructor lays out one row per option index, and
 * createEditor picks and fills each editor and remembers the value it started with. apply, run
 * only by the OK button, writes back the values that differ, then saves the INI file when
 * saveToIni is set.
 */
package doc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The options editor (Globals.launchEditor, launchEditorNoSave): one row for
 * each option of a section (all sections when the section is null), edited
 * by its data type: a check box for Boolean, a drop-down for an option with
 * a data list, a text field for the others.  OK puts the changed values into
 * Globals and, when the sheet was opened to save, writes them to the INI file.
 */
public class PropertySheet extends JFrame implements ActionListener
{
    private boolean saveToIni;
    /**
     * Three parallel arrays indexed by row: the option index, its editor (null for a heading row)
     * and the value shown when the window opened.
     */
    private int[] optionIdx;
    private Component[] editors;
    private String[] oldValues;
    private JButton okButton;
    private JButton cancelButton;

    public PropertySheet(boolean saveToIni, String section)
    {
        super(section == null ? "Preferences" : "Preferences - " + section);
        this.saveToIni = saveToIni;
        optionIdx = Globals.getOptionMapping(section);
        // With no mapping the window shows just the two buttons.
        if (optionIdx == null)
            optionIdx = new int[0];
        editors = new Component[optionIdx.length];
        oldValues = new String[optionIdx.length];

        JPanel rows = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 4, 2, 4);
        gbc.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < optionIdx.length; i++)
        {
            int idx = optionIdx[i];
            String tag = Globals.getOptionTag(idx);
            gbc.gridy = i;
            // A tag starting with '[' is a section heading: a bold label across both columns, with
            // no editor, so its editors entry stays null.
            if (tag.charAt(0) == '[')
            {
                JLabel head = new JLabel(tag);
                head.setFont(head.getFont().deriveFont(Font.BOLD));
                gbc.gridx = 0;
                gbc.gridwidth = 2;
                gbc.fill = GridBagConstraints.NONE;
                rows.add(head, gbc);
                gbc.gridwidth = 1;
                continue;
            }
            JLabel label = new JLabel(tag);
            label.setToolTipText(Globals.getOptionDescription(idx));
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            rows.add(label, gbc);
            editors[i] = createEditor(i, idx, tag);
            // apply also skips a disabled editor, so options that are not editable are never
            // written.
            editors[i].setEnabled(Globals.getOptionEditable(idx));
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            rows.add(editors[i], gbc);
        }

        okButton = new JButton(saveToIni ? "Save" : "OK");
        cancelButton = new JButton("Cancel");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(new JScrollPane(rows), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter anywhere in the window acts as the OK or Save button.
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        Dimension size = getSize();
        // Taller than 600 pixels, the window is clamped to 600 and the rows scroll inside the
        // JScrollPane; the width grows by 20.
        if (size.height > 600)
            setSize(size.width + 20, 600);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private Component createEditor(int i, int idx, String tag)
    {
        Object list = Globals.getOptionDataList(idx);
        if (list != null)
        {
            oldValues[i] = text(Globals.getOptionValueListString(tag, true, false));
            JComboBox combo = new JComboBox((String[]) list);
            // When the current value is not in the list it is put first, so the drop-down still
            // shows it rather than selecting nothing.
            if (!contains((String[]) list, oldValues[i]))
                combo.insertItemAt(oldValues[i], 0);
            combo.setSelectedItem(oldValues[i]);
            return combo;
        }
        oldValues[i] = text(Globals.getOptionValueString(tag, true, false));
        if (Globals.getOptionDataType(idx) == Boolean.class)
            return new JCheckBox("", "true".equals(oldValues[i]));
        return new JTextField(oldValues[i], 30);
    }

    private static boolean contains(String[] list, String value)
    {
        for (int i = 0; i < list.length; i++)
            if (value.equals(list[i]))
                return true;
        return false;
    }

    private static String text(String value)
    {
        return value == null ? "" : value;
    }

    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == okButton)
            apply();
        // Both buttons close the window; Cancel discards edits because only OK calls apply.
        dispose();
    }

    private void apply()
    {
        for (int i = 0; i < optionIdx.length; i++)
        {
            if (editors[i] == null || !editors[i].isEnabled())
                continue;
            String tag = Globals.getOptionTag(optionIdx[i]);
            String value;
            if (editors[i] instanceof JComboBox)
                value = text((String) ((JComboBox) editors[i]).getSelectedItem());
            else if (editors[i] instanceof JCheckBox)
                value = ((JCheckBox) editors[i]).isSelected() ? "true" : "false";
            else
                value = ((JTextField) editors[i]).getText();
            // Unchanged values are not written back, since the comparison is against the text the
            // editor started with.
            if (value.equals(oldValues[i]))
                continue;
            // List options go through setOptionListValue, all others through setOptionValue.
            if (editors[i] instanceof JComboBox)
                Globals.setOptionListValue(tag, value, saveToIni);
            else
                Globals.setOptionValue(tag, value, saveToIni);
        }
        // The save runs whenever saveToIni is set, even when no value changed.
        if (saveToIni)
            Globals.save(null);
    }
}
