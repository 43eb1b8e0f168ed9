package view;
import comm.msg.MFld;
import doc.Document;
import doc.Globals;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class Display extends JPanel implements AppxControl, MouseListener
{
	private CharView			parent			= null;		// my parent
	public JButton				defaultButton	= null;		// spot for a default button
	/** The user moves around inside this region. */
	private Rectangle			activeRegion	= null;
	private Rectangle			offset			= new Rectangle(0, 0, 0, 0);
	/** The Box, in character cells. */
	private Rectangle			bound			= new Rectangle(0, 0, 0, 0);
	private Rectangle			rootBound		= new Rectangle(0, 0, 0, 0);
	/** The region which is being scrolled. */
	protected Rectangle			scroller		= null;
	private Vector				fields			= new Vector();
	private Vector				iconButtons		= new Vector();
	/** The scrolling regions of this box. */
	private Vector				scrollReg		= new Vector();
	private boolean				isMainBox		= false;
	private boolean				hasTitle		= false;
	private boolean				wpColorSet		= false;
	/** <b>Display.getActiveRegion()</b> sets <i>regionFudged</i> to <b>true</b> when it uses <b>Display.cursorX</b> and <b>Display.cursorY</b> to
	 * find the scrolling region. */
	private boolean				regionFudged	= false;
	private boolean				scrollerSeps	= false;
	private boolean				forceNoAspect	= false;
	private short				boxId			= -1;
	private int					cursorX			= 0;
	private int					cursorY			= 0;
	private int					headingDepth	= 0;
	public long[][]				charAttributes;
	/** The Box, char Array, holding the characters copied from the screen. */
	private byte[][]			charArray;

	private void drawVerticalSeparators(Graphics g, int searchRow, int searchCol, int searchWidth, int upperY, int lowerY, int middleY, int headingDepth)
	{
		if (scroller != null)
		{
			searchRow--;
		}

		if (scroller != null && activeRegion == null)
		{
			activeRegion = getActiveRegion();
		}
		// draw in vertical separators if any
		for (int i = 0; i < searchWidth; i++)
		{
			if ((charAttributes[searchRow][searchCol + i] & 0x10000000L) == 0x10000000L)
			{
				int x = (searchCol + i + 1) * CharView.charWidth + getInsets().left - 4;
				int top = upperY + 2;
				int bottom = lowerY;
				// below the lowest scrolling region in this column, stop at middleY
				if (!regionFudged && activeRegion != null && scrollReg != null && scrollReg.size() > 0)
				{
					Rectangle lowest = getLowestRegion(searchCol + i);
					if (lowest != null && searchCol + i <= lowest.x + lowest.width)
					{
						bottom = (lowest.y + lowest.height) * CharView.charHeight + getInsets().top + 3;
					}
					else
					{
						bottom = middleY;
					}
				}

				if (headingDepth > 1 && charArray[searchRow - 1][searchCol + i] != 32)
				{
					top += CharView.charHeight;
				}

				g.setColor(Color.gray);
				g.drawLine(x - 1, top, x - 1, bottom - 2);
				g.setColor(Color.white);
				g.drawLine(x, top, x, middleY - 2);
			}
		}
	}

	/**
	 * Drop an application field occurrence at the given cell, blanking the target area first.
	 * 
	 * @param dropCol
	 *            final x coordinate of where the application is dropped
	 * @param type
	 *            '2', '3' or '4'
	 * @return the column after the drop
	 */
	private int dropAppFieldOcc(int dropCol, int cellC, int cellR, char type, String app, String file, String field, boolean isSpecialField)
	{
		int adjDropCol = dropCol - cellC;
		if (type == '2')
		{
			parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
			parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 22);
			parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
			parent.putString(cellC, cellR, app);
			cellC += 4;
			parent.putCursor(cellC, cellR);
		}
		else if (type == '3')
		{
			parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
			parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 22);
			parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
			parent.putString(cellC, cellR, app);
			cellC += 4;
			cellC += parent.putString(cellC, cellR, file);
			cellC++;
			parent.putCursor(cellC, cellR);
		}
		else if (type == '4')
		{
			if (adjDropCol > 26 && adjDropCol < 30
					&& isSpecialField)
			{
				cellC += 27;
				parent.putString(cellC, cellR, field);
			}
			else
			{
				parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
				parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 22);
				parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
				parent.putString(cellC, cellR, app);
				cellC += 4;
				parent.putString(cellC, cellR, field);
				cellC += 23;
				parent.putCursor(cellC, cellR);
			}
		}

		return cellC;
	}

	private int dropAppFile(int dropCol, int cellC, int cellR, char type, String app, String file)
	{
		parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
		parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 8);
		if (type == '2')
		{
			parent.putString(cellC, cellR, app);
			cellC += 4;
			parent.putCursor(cellC, cellR);
		}
		else if (type == '3' || type == '4')
		{
			parent.putString(cellC, cellR, app);
			cellC += 4;
			parent.putString(cellC, cellR, file);
			parent.putCursor(cellC, cellR);
		}
		return cellC;
	}

	public void setForceNoAspect(boolean b)
	{
		forceNoAspect = b;
	}

	public boolean isForceNoAspect()
	{
		return forceNoAspect;
	}

	/** Copies a block of screen characters and attributes into this box, clipped to the screen and to the box. */
	public void fillBox(byte[][] screen, long[][] attr, int row, int col, int rows, int cols)
	{
		setForceNoAspect(false);
		scrollerSeps = false;
		int srcRow, srcCol;
		srcRow = row;
		srcCol = col;
		int dstRow, dstCol;
		dstRow = 0;
		dstCol = 0;
		int copyRows, copyCols;
		copyRows = rows;
		copyCols = cols;
		if (srcRow < 0)
		{
			copyRows = copyRows + srcRow;
			dstRow = dstRow - srcRow;
			srcRow = 0;
		}

		if (srcCol < 0)
		{
			copyCols = copyCols + srcCol;
			dstCol = dstCol - srcCol;
			srcCol = 0;
		}

		if (srcRow + copyRows - 1 >= Document.siz.height - 3)
		{
			copyRows = Document.siz.height - 3 - srcRow;
		}

		if (srcCol + copyCols - 1 >= Document.siz.width)
		{
			copyCols = Document.siz.width - srcCol;
		}

		if (dstRow + copyRows - 1 >= bound.height)
		{
			copyRows = bound.height - dstRow;
		}

		if (dstCol + copyCols - 1 >= bound.width)
		{
			copyCols = bound.width - dstCol;
		}

		for (int i = 0; i < copyRows; i++)
		{
			if (copyCols > 0)
			{
				System.arraycopy(screen[srcRow + i], srcCol, charArray[dstRow + i], dstCol, copyCols);
				System.arraycopy(attr[srcRow + i], srcCol, charAttributes[dstRow + i], dstCol, copyCols);
			}
		}
		wpColorSet = false;
	}

	private void fillScroller(Graphics g, int col, int line, int cols, int rows)
	{
		int x1 = col * CharView.charWidth + getInsets().left - 5;
		int y1 = (line - headingDepth) * CharView.charHeight + getInsets().top + 2 - 3;
		int x2 = col * CharView.charWidth + getInsets().left + cols * CharView.charWidth + 4;
		int y2 = (line + rows) * CharView.charHeight + getInsets().top + 3;
		int y3 = line * CharView.charHeight + getInsets().top;
		g.setColor(Color.white);
		g.fillRect(x1, y3, x2 - x1, y2 - y3);
		g.setColor(Color.lightGray);
		g.fillRect(x1, y1, x2 - x1, y3 - y1);
	}

	public void finalize()
	{
		removeButtons();
	}

	/**
	 * Generate buttons from option patterns on the screen, such as "1)" or "ENTER)", and blank out the matched text.
	 */
	public void genButtons()
	{
		if (Globals.getOptionValueBoolean("guiInterface") && !isPrintOnScreen())
		{
			long buttonAttr = 384L;
			int butNo = 0;

			int start = 0;
			if (hasTitle())
			{
				start = 1;
			}
			if (isIlfEditor() && scroller != null)
			{
				start = scroller.y + scroller.height;
			}
			for (int col = 1; col < bound.width - 1; col++)
			{
				for (int row = start; row < bound.height; row++)
				{
					if (charArray[row][col] == 41 && charArray[row][col + 1] == 32
							&& (Character.isDigit((char) charArray[row][col - 1]) || charArray[row][col - 1] == 82 || charArray[row][col - 1] == 68
									|| charArray[row][col - 1] == 76 || charArray[row][col - 1] == 78))
					{
						int bOption = -1;
						int strt = col - 1;
						if ((col == 5 && new String(charArray[row], col - 5, 5).startsWith("ENTER")) || (col > 5 && new String(charArray[row], col - 6, 6).startsWith(" ENTER")))
						{
							bOption = 304;
						}
						else if ((col == 6 && new String(charArray[row], col - 6, 6).startsWith("RETURN")) || (col > 6 && new String(charArray[row], col - 7, 7).startsWith(" RETURN")))
						{
							bOption = 304;
						}
						else if ((col == 6 && new String(charArray[row], col - 6, 6).startsWith("CANCEL")) || (col > 6 && new String(charArray[row], col - 7, 7).startsWith(" CANCEL")))
						{
							bOption = 278;
						}
						else if ((col == 3 && new String(charArray[row], col - 3, 3).startsWith("END")) || (col > 3 && new String(charArray[row], col - 4, 4).startsWith(" END")))
						{
							bOption = 274;
						}
						else if ((col == 4 && new String(charArray[row], col - 4, 4).startsWith("SCAN")) || (col > 4 && new String(charArray[row], col - 5, 5).startsWith(" SCAN")))
						{
							bOption = 257;
						}
						else if (strt > 0 && Character.isSpaceChar((char) charArray[row][col - 2]))
						{
							strt -= 2;
						}
						else if (strt > 0 && Character.isDigit((char) charArray[row][col - 2]))
						{
							strt -= 3;
						}

						if (bOption == -1)
						{
							if (strt < 0)
							{
								strt = 0;
							}

							String optString = new String(charArray[row], strt, col - strt).trim();
							if ((optString.length() == 1 && Character.isDigit(optString.charAt(0)))
									|| (optString.length() == 2 && (Character.isDigit(optString.charAt(0)) || Character.isSpaceChar(optString.charAt(0))) && Character.isDigit(optString.charAt(1))))
							{
								try
								{
									bOption = Integer.parseInt(new String(charArray[row], strt, col - strt).trim());
								}
								catch (Exception e)
								{
									System.err.println(new StringBuffer("view.Display.genButtons() Integer.parseInt() failed ").append(new String(charArray[row], strt, col - strt).trim()).toString());
								}
							}
						}

						if (((charAttributes[row][col] & buttonAttr) > 0L)
								&& ((charAttributes[row][col - 1] & buttonAttr) == (charAttributes[row][col] & buttonAttr)))
						{
							int bStart = col;
							int bEnd = col;
							for (; bStart > 0 && (charAttributes[row][bStart] & buttonAttr) == (charAttributes[row][col] & buttonAttr); bStart--)
							{
								;
							}
							for (; bEnd < bound.width - 1 && (charAttributes[row][bEnd] & buttonAttr) == (charAttributes[row][col] & buttonAttr) && (bEnd == col || charArray[row][bEnd] != 41); bEnd++)
							{
								;
							}
							if (charArray[row][bEnd] == 41)
							{
								for (; charArray[row][bEnd] != 32; bEnd--)
								{
									;
								}
							}
							int row1, row2;
							for (row1 = row; row1 > 0 && (charAttributes[row1][col] & buttonAttr) == (charAttributes[row1 - 1][col] & buttonAttr) && charArray[row1 - 1][col] == 32; row1--)
							{
								;
							}
							for (row2 = row; row2 < bound.height - 2 && (charAttributes[row2][col] & buttonAttr) == (charAttributes[row2 + 1][col] & buttonAttr) && charArray[row2 + 1][col] == 32; row2++)
							{
								;
							}
							if (bOption != -1)
							{
								String bLabel = new String(charArray[row], col + 1, bEnd - col).trim();
								create_button(row1, bStart + 1, row2 - row1 + 1, bEnd - bStart - 1, bOption, bLabel.trim());
								for (; bStart <= bEnd; bStart++)
								{
									for (int i = row1; i <= row2; i++)
									{
										charArray[i][bStart] = 32;
										charAttributes[i][bStart] = 0L;
									}
								}
							}
						}
						else if (bOption != -1)
						{
							int maxLen = parse_but_len(row, col);
							int firstRow = row;
							for (; row < bound.height; row++)
							{
								int len = parse_but_len(row, col);
								if (len > maxLen)
								{
									maxLen = len;
								}
								if (len == 0 && (row == bound.height - 1 || parse_but_len(row + 1, col) == 0))
								{
									break;
								}
							}

							for (int i = firstRow; i <= row; i++)
							{
								if (charArray[i][col] == 41 && maxLen > 0)
								{
									int offset = 0;
									int option = -1;
									int cAdj = 0;
									if (col > 1)
									{
										cAdj = 2;
									}
									else
									{
										cAdj = 1;
									}
									String str;
									if (col > 1 && charArray[i][col - 2] != 32)
									{
										str = new String(charArray[i], col - 2, 2);
									}
									else
									{
										str = new String(charArray[i], col - 1, 1);
									}

									try
									{
										Integer strInt = new Integer(str);
										option = strInt.intValue();
									}
									catch (NumberFormatException e)
									{
										if (col > 4 && new String(charArray[i], col - 5, 5).startsWith("ENTER"))
										{
											option = 304;
											cAdj = 5;
										}
										else if (col > 5 && new String(charArray[i], col - 6, 6).startsWith("CANCEL"))
										{
											option = 278;
											cAdj = 6;
										}
										else if (col > 5 && new String(charArray[i], col - 6, 6).startsWith("RETURN"))
										{
											option = 304;
											cAdj = 6;
										}
										else if (col > 2 && new String(charArray[i], col - 3, 3).startsWith("END"))
										{
											option = 274;
											cAdj = 3;
										}
										else if (col > 3 && new String(charArray[i], col - 4, 4).startsWith("SCAN"))
										{
											option = 257;
											cAdj = 4;
										}
										else
										{
											System.err.println(new StringBuffer("Parsing Screen for possible buttons and found '").append(str).append(new String(charArray[i], col, maxLen)).append("' where '").append(str)
													.append("' can't be converted to a valid numeric option.").toString());
											option = -1;
										}
									}

									for (int z = 2; i < maxLen && (col + z) < bound.width && charArray[i][col + z] == 32; z++)
									{
										offset++;
									}
									int len;
									for (len = maxLen; len > 0 && charArray[i][col - cAdj + len] == 32; len--)
									{
										;
									}
									len++;
									try
									{
										if (option != -1)
										{
											create_button(i, col - cAdj + offset, 1, maxLen - offset + 1, option, new String(charArray[i], col + 2 + offset, (len - (cAdj + 2) - offset)));
										}
										for (len = 0; len < offset; len++)
										{
											charArray[i][col - cAdj + len] = 32;
										}
									}
									catch (Exception e)
									{
										System.err.println(new StringBuffer("Display.genButtons() exception e=").append(e).toString());
									}
								}
							}
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * If no active region is known yet, takes the scrolling region at the cursor position.
	 */
	public Rectangle getActiveRegion()
	{
		if (activeRegion == null)
		{
			regionFudged = true;
			activeRegion = getScrollingRegion(cursorX, cursorY, false);
			if (scrollReg.size() == 0)
			{
				scrollReg.addElement(activeRegion);
			}
		}

		return activeRegion;
	}

	/**
	 * Returns the controls of all fields and icon buttons. A field without a GUI control gets a new AppxNonGuiElement.
	 * 
	 * @return vector of AppxControl objects.
	 */
	public Vector getAllSelectableObjects()
	{
		Vector result = new Vector();
		for (int fi = 0; fi < fields.size(); fi++)
		{
			MFld field = (MFld) fields.elementAt(fi);
			AppxControl ctl = (AppxControl) field.getGuiField();
			if (ctl == null)
			{
				// no GUI control for this object, use an Appx Non GUI
				// control.
				Rectangle cellBounds = field.getCellBounds();
				ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
			}
			result.addElement(ctl);
		}
		for (int bi = 0; bi < iconButtons.size(); bi++)
		{
			AppxControl control = (AppxControl) iconButtons.elementAt(bi);
			result.addElement(control);
		}
		return result;
	}

	public long getAttributes(int col, int line)
	{
		return charAttributes[checkBounds(line, 0, bound.height)][col];
	}

	public short getBoxId()
	{
		return boxId;
	}

	public Rectangle getCellBounds()
	{
		return rootBound;
	}

	public Point getCellLocation()
	{
		return new Point(bound.x, bound.y);
	}

	/** @return the bounds of this box. */
	public Rectangle getCurrentCellBounds()
	{
		return bound;
	}

	public byte getChar(int col, int line)
	{
		return charArray[line][col];
	}

	public int getColumns()
	{
		return bound.width;
	}

	public Point getCursorPos()
	{
		return new Point(cursorX, cursorY);
	}

	public JButton getDefaultButton()
	{
		return defaultButton;
	}

	/** With automatic window margins, the main box uses the parent's box insets and other boxes a margin of one character. */
	public Insets getInsets()
	{
		if (!Globals.getOptionValueBoolean("autoGuiWindowMargins"))
		{
			return super.getInsets();
		}
		else if (isMainBox)
		{
			return parent.boxInsets;
		}
		return new Insets(CharView.charHeight, CharView.charWidth, CharView.charHeight, CharView.charWidth);
	}

	/**
	 * Get the box's top left point in pixels.
	 * 
	 * @return The top left point.
	 */
	public Point getLocation()
	{
		if (isMainBox)
		{
			if (!Globals.getOptionValueBoolean("presentationMode"))
			{
				return new Point(bound.x * CharView.charWidth + offset.x, bound.y * CharView.charHeight + offset.y);
			}
			else
			{
				// center in the parent
				Dimension paneSize = getParent().getSize();
				Dimension dispSize = getPreferredSize();
				int heightAdjust = (paneSize.height - dispSize.height) / 2;
				int widthAdjust = (paneSize.width - dispSize.width) / 2;
				return new Point(bound.x * CharView.charWidth + widthAdjust + offset.x, bound.y * CharView.charHeight + heightAdjust + offset.y);
			}
		}
		else
		{
			if (!Globals.getOptionValueBoolean("autoGuiWindowMargins"))
			{
				return new Point(bound.x * CharView.charWidth + offset.x, bound.y * CharView.charHeight + offset.y);
			}
			else
			{
				return new Point((bound.x - 1) * CharView.charWidth + offset.x, (bound.y - 1) * CharView.charHeight + offset.y);
			}
		}
	}

	/**
	 * This gets the lowest scrolling region in the column, x, or null, if no such scroller reg exists.
	 */
	private Rectangle getLowestRegion(int x)
	{
		Rectangle reg = null;
		int y = scroller.y + scroller.height - 1;
		while (reg == null && y >= scroller.y)
		{
			reg = getScrollingRegion(x, y, true);
			y--;
		}
		return reg;
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

}
