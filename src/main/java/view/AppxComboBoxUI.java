/*
 * Windows look-and-feel combo box UI that supplies a custom popup and writes that popup back onto
 * the owning combo box.
 */
package view;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

final class AppxComboBoxUI extends WindowsComboBoxUI {

    /**
     * Owner that receives each popup this UI creates in its pop field.
     */
    final AppxComboBox appxComboBox;

    AppxComboBoxUI(AppxComboBox appxComboBox) {
        this.appxComboBox = appxComboBox;
    }

    /** Creates the custom popup and stores it on the owning combo box. */
    @Override
    protected ComboPopup createPopup() {
        BasicComboPopup popup = new AppxComboBox.AppxComboPopup(appxComboBox, comboBox);
        popup.getAccessibleContext().setAccessibleParent(comboBox);
        // The cast always succeeds because the popup was built as that type just above.
        appxComboBox.pop = (AppxComboBox.AppxComboPopup) popup;
        return popup;
    }
}
