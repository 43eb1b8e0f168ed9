package view;
import comm.msg.MFld;
import comm.msg.MWidget;
import doc.Globals;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public final class Display extends JPanel implements AppxControl, MouseListener {

  private MFld firstField=null;

  private CharView parent=null;
  private AppxControl defaultFocus=null;

  private Rectangle bound=new Rectangle(0,0,0,0);
  private Rectangle rootBound=new Rectangle(0,0,0,0);
  protected Rectangle scroller=null;

  private Vector fields=new Vector(), scans=new Vector(),
      pictures=new Vector(), tempPic=new Vector(), sortWdgts=new Vector();

  private boolean
      isFocusBox=false, ilfEditor=false,
      imageEditor=false, scrollerSeps=false;

  private int cursorX=0, cursorY=0;
  public long[][] charAttributes;
  private byte[][] charArray;

  public void addField(MFld fld) {
    long currAttr;
    int l,c,rows,cols,p,addr;

    try {
      if (imageEditor) {
        charAttributes[fld.getRow()][fld.getCol()] |= 4L;
      }
      if (isImageEditor()) return;

      fld.setRow(fld.getRow()-1-rootBound.y);
      fld.setCol (fld.getCol()-1-rootBound.x);

      //... adjust to fit screen
      if (fld.getRow()<0) fld.setRow(0);
      if (fld.getRow()>=bound.height) fld.setRow(bound.height-1);
      if (fld.getRow()+fld.getRows()>=bound.height) fld.setRows(bound.height-fld.getRow());
      if (fld.getCol()<0) fld.setCol(0);
      if (fld.getCol()>=bound.width) fld.setCol(bound.width-1);
      if (fld.getCol()+fld.getCols()>=bound.width) fld.setCols(bound.width-fld.getCol());

      l=fld.getRow();
      c=fld.getCol();
      rows=fld.getRows();
      cols=fld.getCols();
      addr=fld.getCols();

      //... determine unprotected field size
      currAttr=charAttributes[fld.getRow()][fld.getCol()];
      MWidget wdgtData=fld.getWidgetData();
      // ... check for sorting layer
      int layer=1;
      if (wdgtData!=null && wdgtData.wLayer!=null) layer=wdgtData.wLayer;
      for (p=0;p<cols && (currAttr&3L)!=3L;currAttr=charAttributes[fld.getRow()][fld.getCol()+p],p++) {}

      // ... check for sepBefore/sepAfter properties
      if (scroller!=null && wdgtData!=null &&
          ((wdgtData.wSepBefore!=null && wdgtData.wSepBefore.booleanValue()) ||
           (wdgtData.wSepAfter!=null && wdgtData.wSepAfter.booleanValue()))) {
        scrollerSeps=true;
      }
      // ... check scroller boundaries for separator marks
      if (scroller!=null && scroller.contains(c,l) && wdgtData!=null) {
        if (wdgtData.wSepBefore!=null && wdgtData.wSepBefore.booleanValue() && c-1>scroller.x) {
          charAttributes[scroller.y-1][c-1]|=0x10000000L;
        }
        if (wdgtData.wSepAfter!=null && wdgtData.wSepAfter.booleanValue() && c+cols<scroller.x+scroller.width-1) {
          charAttributes[scroller.y-1][c+cols]|=0x10000000L;
        }
      }

      //... if appropriate init graphic field
      if (!ilfEditor && Globals.getOptionValueBoolean("guiInterface")) {

        AppxControl gFld=null;  // allocated below

        fld.setAttributes(currAttr);
        if (fld.getData()==null && (currAttr&0x100000L)==0) fld.setData(charArray);

        if ((fld.getAttributes()&0x30L)==0 && (currAttr&0x100000L)==0) {

          //... check for adjacent spaces to shift caret
          int pad=0;
          System.err.print("");
          if (isCellEmpty(fld.getRow(),fld.getCol()+fld.getCols()+pad)) {
            pad=1;
            if (isCellEmpty(fld.getRow(),fld.getCol()+fld.getCols()+pad)) {
              pad=2;
            }
          }
          if (fld.getCols()+pad<5) {
            if (isCellEmpty(fld.getRow(),fld.getCol()+fld.getCols()+pad)) {
              pad++;
            } else if (fld.isScannable() && fld.getFieldType()==70) {
              fld.setSpecial(fld.getSpecial()^0x02);
            }
          }

          //... allocate new GUI component and initialize properties based on ftype/fwdgttype
          switch (fld.getFieldType()) {

            case 10:
            switch (fld.getWidgetType()) {

              case 3:
              // picture
              gFld=createPicture();
              ((AppxLabel)gFld).setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              fld.setData("");
              break;

              case 50:
              // password field
              gFld=(AppxControl)parent.allocWidget("view.AppxPassword",this,
                  fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                  (fld.getAttributes()&0x400L)!=0);
              ((AppxPassword)gFld).setMaxLen(fld.getMaxLen());
              break;

              case 51:
              {
                // text field with scan button
                gFld=(AppxControl)parent.allocWidget("view.AppxField",this,
                    fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                    (fld.getAttributes()&0x400L)!=0);
                ((AppxField)gFld).setMaxLen(fld.getMaxLen());
                gFld.addScanButton(true);
                AppxButton m=new AppxButton(this,c+addr,l,8);
                m.setField(gFld);
                scans.addElement(m);
                m.addActionListener(parent);
                m.addKeyListener(parent);
                if (!isFocusBox()) m.setEnabled(false);
                sortWdgts.addElement(new SortComp(m,layer));
                break;
              }

              case 52:
              if (scroller!=null &&
                  scroller.contains(fld.getCol(),fld.getRow()) &&
                  (fld.getAttributes()&3L)!=3L ) {
                break;
              }

              // color box
              gFld=new AppxColorBox(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0,pad);

              if (fld.getData()!=null) {
                fld.getWidgetData().wColorBg=fld.getData().trim();
              }
              break;

              default:
              break;
            }
            break;

            case 20:
            if (fld.getWidgetType()==80 &&
                (scroller==null || !scroller.contains(fld.getCol(),fld.getRow()) ||
                    (fld.getAttributes()&3L)==3L)) {
              // formatted date field
              gFld=new AppxFormatField(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0);
              int formatCount=0;
              for (int i=0;i<fld.getCols();i++) {
                if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                  formatCount++;
                }
              }
              byte[] mask=new byte[fld.getCols()+formatCount];
              int ptr=0;
              for (int i=0;i<fld.getCols();i++) {
                if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                  mask[ptr++]='\\';
                  mask[ptr++]=charArray[fld.getRow()][fld.getCol()+i];
                } else {
                  mask[ptr++]='C';
                }
              }
              ((AppxFormatField)gFld).setMask(new String(mask));
              ((AppxFormatField)gFld).setRawDate(fld.getRawDate());
              ((AppxFormatField)gFld).setFld(fld);
              if (fld.getDateHi()>5 && parent.checkForFeature(16384)) {
                gFld.addScanButton(true);
                AppxButton m=new AppxButton(this,c+addr,l,4);
                m.setField(gFld);
                scans.addElement(m);
                m.addActionListener(parent);
                m.addKeyListener(parent);
                ((AppxFormatField)gFld).setScanButton(m);
                if (!isFocusBox()) m.setEnabled(false);
                sortWdgts.addElement(new SortComp(m,layer));
              }
            }
            break;

            case 30: // GUI Slider/ progress widget...
            switch (fld.getWidgetType()) {

              case 31:
              gFld=new AppxSlider(this,fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              break;

              case 33:
              gFld=new AppxProgressBar(this,fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              break;

              default:
              break;
            }
            break;

            case 40:
            switch (fld.getWidgetType()) {

              case 20:
              break;

              case 43:
              gFld=(AppxControl)parent.allocWidget("view.AppxToggleButton",this,
                  fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                  (fld.getAttributes()&0x400L)!=0);
              break;

              default:
              gFld=(AppxControl)parent.allocWidget("view.AppxCheckBox",this,
                  fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                  (fld.getAttributes()&0x400L)!=0);
              if (!fld.isNullOk()) ((AppxCheckBox)gFld).setNullOk(false);
              else ((AppxCheckBox)gFld).setNullOk(true);
              break;
            }
            break;

            case 60:
            switch (fld.getWidgetType()) {

              case 2:
              break;

              case 3:
              gFld=createPicture();
              ((AppxLabel)gFld).setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              fld.setData("");
              break;

              case 60:
              gFld=new AppxHtmlArea(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows());
              ((AppxHtmlArea)gFld).setMaxLen(fld.getMaxLen());
              ((AppxHtmlArea)gFld).getEditorPane().addHyperlinkListener(
                  this.getView());
              break;

              case 61:
              gFld=new AppxRtfArea(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows());
              ((AppxRtfArea)gFld).setMaxLen(fld.getMaxLen());
              break;

              default:
              gFld=new AppxTextArea(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0);
              ((AppxTextArea)gFld).setMaxLen(fld.getMaxLen());
              break;
            }
            break;

            case 70:
            if (fld.getWidgetType()!=2 && fld.getWidgetType()!=20 &&
                (scroller==null || !scroller.contains(fld.getCol(),fld.getRow()) ||
                    (fld.getAttributes()&3L)==3L) &&
                fld.getCols()+pad > 4) {
              gFld=new AppxComboBox(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0,pad);
              if (!fld.isNullOk()) ((AppxComboBox)gFld).setNullOk(false);
              else ((AppxComboBox)gFld).setNullOk(true);
              ((AppxComboBox)gFld).setTokenKey(fld.getAp(),fld.getVer(),fld.getId(),fld.getSig(),
                  fld.getGroup());
              ((AppxComboBox)gFld).setEditable(
                  fld.isTableValueRequired() && parent.checkForFeature(262144));
            } else {
              fld.setMaxLen(0);
            }
            break;

            default:
            break;

          } // cases for init gFld

          // check if value has been entered
          if (gFld==null) {
            //... allocate all other controls
            int formatCount=0;
            for (int i=0;i<fld.getCols();i++) {
              if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                formatCount++;
              }
            }
            if (fld.getWidgetType()!=0 || (currAttr&3L)==3L) {
              if (fld.getWidgetType()==2) {
                gFld=createLabel();
                gFld.setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              } else if (fld.getWidgetType()==1) {
                gFld=createButton();
                gFld.setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              } else if (formatCount>0 && (currAttr&3L)==3L) {
                gFld=new AppxFormatField(this,fld.getCol(),fld.getRow(),
                    fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0);
                byte[] mask=new byte[fld.getCols()+formatCount];
                int ptr=0;
                for (int i=0;i<fld.getCols();i++) {
                  if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                    mask[ptr++]='\\';
                    mask[ptr++]=charArray[fld.getRow()][fld.getCol()+i];
                  } else {
                    mask[ptr++]='C';
                  }
                }
                ((AppxFormatField)gFld).setMask(new String(mask));
              } else {
                gFld=(AppxControl)parent.allocWidget("view.AppxField",this,
                    fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                    (fld.getAttributes()&0x400L)!=0);
                ((AppxField)gFld).setMaxLen(fld.getMaxLen());
                AppxField field=(AppxField)gFld;
              }
            }
          }

          if (gFld!=null) {
            fld.setGuiField((JComponent)gFld);

            //... set colors for unprotected fields
            if ((currAttr&0xf000000000L)!=0) {
              ((JComponent)gFld).setForeground(CharView.colorTable[(int)((currAttr&0xf000000000L)>>36)-1]);
            }
            if ((currAttr&0xf00000000L)!=0) {
              ((JComponent)gFld).setBackground(CharView.colorTable[(int)((currAttr&0xf00000000L)>>32)-1]);
            } else if (!(gFld instanceof AppxSlider) && !(gFld instanceof AppxProgressBar) &&
                  !(gFld instanceof AppxLabel) ) {
               ((JComponent)gFld).setBackground(parent.editBgColor);
            }

            //... set justification for fields
            switch (fld.getJustification()) {
                case 4:
                case 8:
                  // right aligned
                  MWidget.setProp(gFld,"setHorizontalAlignment",new Class[]{int.class},new Object[]{new Integer(4)});
                  break;
                case 16:
                  // centered
                  MWidget.setProp(gFld,"setHorizontalAlignment",new Class[]{int.class},new Object[]{new Integer(0)});
                  break;
                default:
                  break;
            }
            if (gFld instanceof AppxControlItem && wdgtData!=null && (currAttr&4L)!=0) {
              wdgtData.wTabable=new Boolean(true);
            }
            if (gFld instanceof JTextComponent) {
              ((JTextComponent)gFld).setMargin(Globals.getDefaultEditInsets());
              ((JTextComponent)gFld).setCaretColor(parent.xlateColor(Globals.getOptionValueString("caretColor")));
            }

            //... set widget data attributes
            if (fld.getWidgetData()!=null) {
              fld.getWidgetData().updateComponent(parent,gFld);
            }

            //... and disable field if input protected
            if ((fld.getAttributes()&3L)!=3L && !(gFld instanceof AppxLabel) && !(gFld instanceof MenuButton)) {
              ((JComponent)gFld).setEnabled(false);
            }

            //... don't enable field unless focusBox
            if (!isFocusBox()) ((JComponent)gFld).setEnabled(false);

            //... check for visible
            if (fld.getWidgetData()==null || fld.getWidgetData().wVisible==null ||
                fld.getWidgetData().wVisible.booleanValue()) {
              ((JComponent)gFld).setVisible(true);
            }

            //... add scan button if there is room after the field
            if (  fld.isScannable() &&
                ((charAttributes[l][c]&3L)==3L || gFld instanceof AppxFormatField) &&
                ((fld.getSpecial()&0x02)==0 || parent.checkForFeature(524288)) &&
                addr+c<bound.width &&
                (charArray[l][addr+c]==' ' || (charAttributes[l][addr+c]&0x30L)!=0) &&
                (addr+c+1>=bound.width ||
                    (charArray[l][addr+c+1]==' ' || (charAttributes[l][addr+c+1]&0x30L)!=0) &&
                    (charAttributes[l][addr+c+1]&3L)!=3L) &&
                Globals.getOptionValueBoolean("showScanButtons"))
            {
              //... create scan button bullet
              ((AppxControl)fld.getGuiField()).addScanButton(true);
              AppxButton m=new AppxButton(this,c+addr,l,2);
              scans.addElement(m);

              m.addActionListener(parent);
              m.addKeyListener(parent);
              m.setField(gFld);
              if (!isFocusBox()) m.setEnabled(false);
              sortWdgts.addElement(new SortComp(m,layer));
            }

            //... now reset widget data attributes
            gFld.setTouched(false);
            sortWdgts.addElement(new SortComp((JComponent)gFld,layer));

            //... reset default focus
            if (gFld.containsCell(cursorX,cursorY) && ((JComponent)gFld).isFocusTraversable()) {
              defaultFocus=gFld;
            }

            // borders for fields inside the scroller
            if (scroller!=null && scroller.contains(fld.getCol(),fld.getRow()) && fld.getGuiField() instanceof AppxControlItem) {
              if ((fld.getAttributes()&3L)!=3L) {
                ((JComponent)gFld).setBackground(Color.white);
                fld.getGuiField().setBorder(BorderFactory.createLineBorder(Color.white));
              } else { fld.getGuiField().setBorder(BorderFactory.createLineBorder(Color.lightGray)); }
            }
            // set uncleared colors
            if ((currAttr&0xf000000000L)!=0) {
              ((JComponent)gFld).setForeground(CharView.colorTable[(int)((currAttr&0xf000000000L)>>36)-1]);
            }
            if ((currAttr&0xf00000000L)!=0) {
              ((JComponent)gFld).setBackground(CharView.colorTable[(int)((currAttr&0xf00000000L)>>32)-1]);
            }
            // load data into field, keeping leading whitespace
            if (fld.getData()!=null) {
              String f = fld.getData();
              if (f.length()>0 && Character.isWhitespace(f.charAt(0))) {
                String tmp = f.trim();
                int adj = f.indexOf(tmp);
                gFld.setAppxText(f.substring(0,adj+tmp.length()));
              } else {
                gFld.setAppxText(fld.getData().trim());
              }
            }
            // clear field area
            long mask;
            mask=~0x1000L;
            for (int zapRow = l;zapRow<l+rows&&zapRow<bound.height;zapRow++) {
              for (int zapCol = c;zapCol<c+cols&&zapCol<bound.width;zapCol++) {
                charAttributes[zapRow][zapCol]&=mask;
                charArray[zapRow][zapCol]=' ';
              }
            }
            // add special control-mouse capture listener
            if (gFld instanceof AppxControlItem) {
              ((JComponent)gFld).removeMouseListener(CharView.view_2);
              ((JComponent)gFld).addMouseListener(CharView.view_2);
            }
            // maintain first field reference
            if (firstField==null && ((JComponent)gFld).isEnabled() &&
                ((JComponent)gFld).isFocusTraversable()) {
              firstField=fld;
            }
          } // end init gFld code

        }
      } // end GUI init code

      if ((currAttr&0x30L)!=0 && (currAttr&0x100000L)==0) return;

      // Set char attributes
      for (int j=0;j<fld.getRows();j++) {
        for (int k=0;k<fld.getCols();k++) {
          if (fld.getType()==11) {
            charAttributes[l+j][c+k]|=0xb000000000000000L;
          } else {
            charAttributes[l+j][c+k]|=0x1000000000000000L;
          }
          if (fld.isNullOk()) {
            charAttributes[l+j][c+k]|=0x800000000000000L;
          }
        }// end for cols
      }// end for rows

      // Special processing - allocate js button and various pictures
      if ((currAttr&0x100000L)!=0 && fld.getRows()>0 && fld.getCols()>0) {

        String data=null;

        // get row data to search for data for either widget, picture or js button
        if (fld.getData()==null) {
          data=new String(charArray[fld.getRow()],fld.getCol(),fld.getCols());
          // check if spanning row
          for (int i=1;i<fld.getRows();i++) {
            data=data+(new String(charArray[fld.getRow()+i],fld.getCol(),fld.getCols()));
          }
          fld.setData(data.trim());
        }

        // check for js button and allocate if found
        data=fld.getData();
        if (data!=null && data.startsWith("@")) {
          addTokenizedButton(data,l,c,fld.getRows(),addr);
          return;
        } else if (data!=null && data.startsWith("$")) {
          setTileImage(parent.loadImage(data.substring(1),true),true);
          return;
        }

        // check for scrolling pictures...
        ImgPanel firstPanel=null;
        for (int i=pictures.size()-1;i>=0 && firstPanel==null;i--) {
          firstPanel=(ImgPanel)pictures.elementAt(i);
          Rectangle cb=firstPanel.getCellBounds();
          if (c==cb.x && l==cb.y) {
            pictures.removeElementAt(i);
          } else {
            firstPanel=null;
          }
        }
        try {

          // allocate temp array if needed
          Applet ap=parent.getMainApplet();
          if (tempPic==null) tempPic=new Vector();
           // allocate new image panel
          if (firstPanel==null) {
            ImgPanel ip=new ImgPanel(ap,data,c,l,addr,fld.getRows(),(currAttr&0x100L)!=0);
            sortWdgts.addElement(new SortComp(ip,layer));
            tempPic.addElement(ip);
          }
          // use existing image if found
          else {
            tempPic.addElement(firstPanel);
            firstPanel.setURL(ap,data,(currAttr&0x100L)!=0);
          }
        } catch(Exception e) {
          System.err.println("Display.addField() ImagePanel creation failed - Null Pointer");
          e.printStackTrace();
        }
        return;
      }

      fields.addElement(fld);

      if (fld.getType()==11 && Globals.getOptionValueBoolean("guiInterface")) {
        charAttributes[l][c]|=0x10L;
      }

    } catch (Exception e) {
      System.err.println("Display.addField() Exception="+e);
      e.printStackTrace();
    }
  }

  class SortComp {
    JComponent comp=null;
    int layer=0;
    public SortComp(JComponent c,int l) {
      comp=c;
      layer=l;
    }
    public JComponent getComponent() { return comp; }
    public int getLayer() { return layer; }
  } // SortComp

}
