package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Stand-in for the Windows look and feel's combo box UI, which JDK 17 on
 * Linux does not have: the basic combo box UI does its work.
 */
public class WindowsComboBoxUI extends BasicComboBoxUI
{
}
