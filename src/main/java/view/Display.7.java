package view;
import comm.msg.MFld;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.JPanel;

/**
 * Center area of {@link view.CharView}. Contains the character grid.
 */
public final class Display extends JPanel implements AppxControl, MouseListener {

	/**
	 * Set once a paint happens outside a level-zero repaint update.
	 */
	private boolean			screenPainted		= false;
	/**
	 * Owning character view.
	 */
	private CharView		parent				= null;
	/**
	 * Size of the window <code>Dimension</code>.
	 */
	private Dimension		getSize				= new Dimension(0, 0);
	/**
	 * Bounds of the character grid, in cells.
	 */
	private Rectangle		bound				= new Rectangle(0, 0, 0, 0);
	/**
	 * Area of the scroller, in cells.
	 */
	protected Rectangle		scroller			= null;
	/**
	 * Custom image to display as backdrop or tiled wallpaper in the background.
	 */
	private Image			tileImage			= null;
	/**
	 * GUI static field buffer.
	 */
	private Vector			fields				= new Vector<>();
	/**
	 * Separator buffer.
	 */
	private Vector			seps				= new Vector<>();
	/**
	 * We are in the main box.
	 */
	private boolean			isMainBox			= false;
	/**
	 * This is the mainbox and we have a title.
	 */
	private boolean			hasTitle			= false;
	/**
	 * Print-on-screen mode; the painted area is filled white.
	 */
	private boolean			printOnScreen		= false;
	/**
	 * In ILF editor.
	 */
	private boolean			ilfEditor			= false;
	/**
	 * Wallpaper color set.
	 */
	private boolean			wpColorSet			= false;
	/**
	 * User-defined wallpaper is in place.
	 */
	private boolean			customTileSet		= false;
	/**
	 * Image editor repaint.
	 */
	private boolean			imageEditor			= false;
	/**
	 * Cursor was drawn on the last paint.
	 */
	private boolean			cursorInitVis		= false;
	/**
	 * Widget focus request; cleared after each paint.
	 */
	private boolean			setWdgtFocus		= false;
	/**
	 * # of rows in scroller heading.
	 */
	private int				headingDepth		= 0;
	/**
	 * Mode for tiled wallpaper.
	 */
	private int				tilingMode			= 0;
	/**
	 * Attribute bits of each character cell.
	 */
	public long[][]			charAttributes;
	/**
	 * Character array.
	 */
	private byte[][]		charArray;

	/**
	 * Paint this instance of the display.
	 *
	 * <p>
	 * Paints the background and wallpaper, then every run of cells sharing the
	 * same attributes with its foreground and background colors, followed by
	 * fields, separators, the scroller and the cursor.
	 * </p>
	 *
	 * @param g The device-independent Graphics Java gets the job done with.
	 */
	public void paintComponent( Graphics g ) {
		super.paintComponent( g );

		parent.paintComponents = true;

		FontMetrics ffm = getFontMetrics(parent.footerFont);
		String unc = Globals.getOptionValueString("characterEncoding");

		boolean title = false;
		boolean customColor = false;
		String ilfVerb = null;
		String ilfFlags = null;
		int vertAdj = 0;


		if (!parent.isRepaintLevelZeroUpdate()) {
			screenPainted = true;
		}
		 
		g.setFont( CharView.normalFont );

		Rectangle clip = g.getClipBounds();
		Rectangle saveClip = g.getClipBounds();

		// Convert clip bounds to cell coordinates.

		clip.x -= getInsets().left;
		clip.y -= getInsets().top;
		clip.x /= CharView.charWidth;
		clip.y /= CharView.charHeight;
		clip.height /= CharView.charHeight;
		clip.width /= CharView.charWidth;
		clip.y = adjBounds( clip.y, 0, bound.height );
		clip.x = adjBounds( clip.x, 0, bound.width - 1 );
		clip.height = adjBounds( clip.height, 0, bound.height - clip.y + 1 );
		clip.width = adjBounds( clip.width, 0, bound.width - clip.x );

		// if bounds don't coincide with char boundaries, paint everything
		if ( clip.width * CharView.charWidth != saveClip.width
				|| clip.height * CharView.charHeight != saveClip.height ) {
			clip.x = 0;
			clip.y = 0;
			clip.width =  bound.width;
			clip.height =  bound.height  + 1 ;
		}

		if ( Globals.getOptionValueBoolean("guiInterface") ) {
			if ( parent.windowsTitleBar || hasTitle() ) {
				clip.y++;
				clip.height--;
			}
		}

		// Paint background color if we're web-style
		if ( AppxToolkit.isWebLook() ) {
			g.setColor( parent.windowColor );
		} else {
			g.setColor( getBackground() );
		}

		// zip looks supply their own screen background
		if ( !getView().getLook().endsWith( "zip" ) ) {
			g.fillRect( saveClip.x, saveClip.y,
					saveClip.width, saveClip.height );
		}


		// Wallpaper image, unless a wallpaper color overrides it.
		if ( tileImage != null && ( !wpColorSet || customTileSet ) ) {
			int iw = tileImage.getWidth( null );
			int ih = tileImage.getHeight( null );
			int fw = getSize().width + parent.boxInsets.left + parent.boxInsets.right;
			int fh = getSize().height + parent.boxInsets.top + parent.boxInsets.bottom;
			int top = 0;
			int left = 0;
			int tilemode = ( parent.isConnected() ) ? tilingMode
					: parent.basemode;

			// Bounding rectangle set based on tile mode preference
			switch ( tilemode ) {
			case 1:
				break;
			case 2:
				top = left = 0;
				iw = fw;
				ih = fh;
				break;
			case 3:
				top = ( fh - ih ) / 2;
				left = ( fw - iw ) / 2;
				break;
			case 4:
				top = 0;
				left = ( fw - iw ) / 2;
				break;
			case 5:
				top = ( fh - ih ) / 2;
				left = fw - iw;
				break;
			case 6:
				top = fh - ih;
				left = ( fw - iw ) / 2;
				break;
			case 7:
				top = ( fh - ih ) / 2;
				left = 0;
				break;
			case 8:
				top = 0;
				left = fw - iw;
				break;
			case 9:
				top = left = 0;
				break;
			case 10:
				top = fh - ih;
				left = fw - iw;
				break;
			case 11:
				top = fh - ih;
				left = 0;
			}

			if ( tilemode == 1 ) {
				int tw = tileImage.getWidth( null );
				int th = tileImage.getHeight( null );
				for ( int tr = 0; tr * th < getSize().height + parent.boxInsets.top + parent.boxInsets.bottom; tr++ ) {
					for ( int tc = 0; tc * tw < getSize().width + parent.boxInsets.left + parent.boxInsets.right; tc++ ) {
						g.drawImage( tileImage, tc * tw, tr * th, this );
					}
				}
			} else {
				if ( parent.isConnected() )
					g.drawImage( tileImage, left, top, getBackground(), this );
				else
					g.drawImage( tileImage, left, top, iw, ih, getBackground(),
							this );
			}
		}

		// White box over the scroller contents, plus the heading in web look

		if ( scroller != null ) {
			g.setColor( Color.white );
			g.fillRect( scroller.x * CharView.charWidth + getInsets().left,
					scroller.y * CharView.charHeight + getInsets().top,
					scroller.width * CharView.charWidth, scroller.height * CharView.charHeight );

			if ( AppxToolkit.isWebLook() ) {
				g.setColor( parent.buttonBgColor );
				g.fillRect( scroller.x * CharView.charWidth + getInsets().left - 5,
						( scroller.y - headingDepth ) * CharView.charHeight
								+ getInsets().top,
								scroller.width * CharView.charWidth + 9, headingDepth * CharView.charHeight );
			}
		}

		// for the ilf editor, fill in the body
		if ( ilfEditor ) {
			g.setColor( Color.white );
			g.fillRect( 0 * CharView.charWidth + getInsets().left,
					1 * CharView.charHeight + getInsets().top, bound.width * CharView.charWidth,
					bound.height - 2 * CharView.charHeight );
		}

		if ( printOnScreen ) {
			Rectangle intersect = saveClip.intersection( new Rectangle(
					getInsets().left, getInsets().top, getSize().width, getSize().height ) );
			g.setColor( Color.white );
			g.fillRect( intersect.x, intersect.y, intersect.width,
					intersect.height );
		}

		// gridlines for the image editor, only if the option is set
		if ( imageEditor && Globals.getOptionValueBoolean("showGridlines") ) {
			drawGrid( g ); 
		}

		// scroller custom colors
		if ( scroller != null ) {
			fillScroller( g, scroller.x, scroller.y, scroller.width,
					scroller.height );
		}

		// row loop
		for ( int l = clip.y; l < clip.height + clip.y; l++ ) {
			// column loop, stepping over each run of cells
			for ( int c = clip.x, addr; c < clip.width + clip.x; c
					+= ( addr - 1 ), c++ ) {

				long currAttr = 0;

				// find run of cells based on attribute match, ignoring
				// the bits masked in here
				addr = 0;
				currAttr = charAttributes[l][c] | 0xcL | 0xf000000000000000L
						| 0x800000000000000L;

				while ( c + addr < bound.width
						&& ( charAttributes[l][c + addr] | 0xcL
								| 0xf000000000000000L | 0x800000000000000L ) == currAttr
						&& ( scroller == null
								|| l < scroller.y - headingDepth
								|| l >= scroller.y
								|| ( c >= scroller.x
										&& c < scroller.x + scroller.width ) == 
								            ( ( c + addr >= scroller.x )
										&& ( c + addr < scroller.x
												+ scroller.width ) ) ) ) {
					if ( charArray[l][c + addr] < 32 && charArray[l][c + addr] >= 0) {
						charArray[l][c + addr] = ' ';
					}
					addr++;
				} // end while

				if ( l == 0 ) {
					vertAdj = getVertAdj();
				} else {
					vertAdj = 0;
				}

				vertAdj = getVertAdj();

				Color fg = null;
				Color bg = null;
				customColor = false;

				if ( ( currAttr & 0xf000000000L ) != 0 ) {
					fg = CharView.colorTable[ ( int ) ( ( currAttr & 0xf000000000L ) >> 36 ) - 1];
					customColor = true;
				}

				if ( ( currAttr & 0xf00000000L ) != 0 ) {
					bg = CharView.colorTable[ ( int ) ( ( currAttr & 0xf00000000L ) >> 32 ) - 1];
					customColor = true;
				}

				// fix up ILF color words

				if ( ilfEditor && l > 0 ) {
					if ( l < bound.height - 2 ) {
						bg = parent.editBgColor;
					}
					
					// flags in columns 0-4, verb in columns 6-13
					if ( ilfVerb == null || c == 0 ) {
						ilfVerb = new String ( charArray[l], 6, 8 ).trim();
						ilfFlags = new String ( charArray[l], 0, 5 ).trim();
					}

					// comment lines get comment shading
					if ( ( ilfFlags.indexOf( 'C' ) >= 0 ||
							ilfFlags.indexOf( '*' ) >= 0 ) ||
							( ilfVerb.equals( "*" ) ||
							ilfVerb.equals( "**" ) ) ) {
						fg = parent.ilfCommColor;
					} else if ( ( ilfVerb.equals( "GOSUB" ) &&
							( c == 15 || c == 19 ) ) ||
							( ilfVerb.equals( "GOTO" ) && c == 15 ) ||
							ilfVerb.equals( "LABEL" ) ) {
						fg = parent.ilfLabelColor;
					} else if ( ( ilfVerb.equals( "RETURN" ) || ilfVerb.equals( "END" ) ) &&
							c == 6 ) {
						fg = parent.ilfExitColor;
					} else {
						// literals
						if ( ( ( c == 53 ) && ( charArray[l][50] == ' ' ) ) ||
								( ( c == 19 ) && ( charArray[l][15] == ' ' ) ) ) {
							fg = parent.ilfLitColor;
							// verb column
						} else if ( c >= 6 && c <= 13 ) {
							fg = parent.ilfVerbColor;
							// modified cells
						} else if ( ( currAttr & 0x3 ) != 0 ||
								( currAttr & 0x200 ) != 0 ) {
							fg = parent.ilfModColor;
						}
					}

					if ( ( currAttr & 0x40 ) != 0 ) {
						bg = parent.scanBgColor;
					}
				} // End ILF editor prep logic

				// foreground
				if ( ( currAttr & 0xf000000000L ) == 0 ) {
					if ( ( currAttr & 0x40 ) != 0 && !ilfEditor )
						fg = parent.boldFgColor;

					if ( ( currAttr & 0x200 ) != 0 )
						fg = CharView.colorTable[5];
				}

				// field cells
				if ( ( ( currAttr & 0x1000 ) == 0x1000 ) ) {
					if ( ( currAttr & 0x3 ) != 0x3 ) {
						fg = getForeground();
					} else {
						if ( ( currAttr & 0x200 ) != 0 ) {
							fg = CharView.colorTable[7];
							bg = CharView.colorTable[5];
						}
					}
				}

				// default cell color
				if ( bg == null && ( ( currAttr & 0xf00000000L ) == 0 )
						&& ( ( currAttr & 0x1000 ) == 0x1000 )
						&& ( ( currAttr & 0x100000 ) == 0 ) ) {
					if ( ( currAttr & 0x80000 ) != 0 ) {
						bg = parent.scanBgColor;
					} else if ( ( currAttr & 0x10000 ) != 0 ) {
						bg = parent.editBgColor2;
					} else {
						bg = parent.editBgColor;
					}
				}
				
				// hidden text: foreground same as background
				if ( ( ( currAttr & 0x30 ) != 0 )
						|| ( ( currAttr & 0x100000 ) != 0 ) )
					fg = bg;

				// reverse video swaps foreground and background
				if ( ( ( currAttr & 0x80 ) != 0 )
						&& ( ( currAttr & 0x100000 ) == 0 ) ) {
					if ( fg == null )
						fg = getForeground();

					if ( bg == null )
						bg = getBackground();

					Color colorTemp = fg;
					fg = bg;
					bg = colorTemp;

					if ( ( c == 0 && l == 0 ) || isMainBox ) {
						title = true;
					}
				}

				// coloring for the scroller heading
				if ( scroller != null ) {
					if ( c >= scroller.x
							&& ( c + addr >= scroller.x )
							&& c < scroller.x + scroller.width
							&& l >= scroller.y - headingDepth
							&& l < scroller.y ) {
						if ( AppxToolkit.isWebLook() ) {
							bg = parent.buttonBgColor;
							fg = parent.buttonFgColor;
						} else {
							bg = getBackground();
							fg = parent.boldFgColor;
						}
					}
				}

				// Paint the background of the run
				if ( bg != null
						&& ( ( Globals.getOptionValueBoolean("guiInterface")
								&& ( ( charAttributes[l][c] & 0xf000000000000000L ) == 0
										|| ( charAttributes[l][c]
												& 0xf000000000000000L ) == 0x1000000000000000L ) )
												|| ( !Globals.getOptionValueBoolean("guiInterface") ) ) ) {

					g.setColor( bg );
					if ( ( currAttr & 0x1000 ) == 0x1000
							&& ( currAttr & 0x100000 ) == 0 ) {
						g.fillRect( c * CharView.charWidth + getInsets().left, l
								* CharView.charHeight + getInsets().top, addr
								* CharView.charWidth, CharView.charHeight );
					} else {
						// In GUI mode with a title, extend the fill of
						// row 1 below the title area
						if ( l == 1 && Globals.getOptionValueBoolean("guiInterface")
								&& ( parent.windowsTitleBar || hasTitle() )
								&& ( scroller == null || scroller.y > 1 ) ) {
							g.fillRect( c * CharView.charWidth + getInsets().left,
									getInsets().top + getVertAdj() - 1
									+ CharView.charHeight + 2,
									addr * CharView.charWidth,
									CharView.charHeight );
						}
						
						// In GUI mode, extend the last row down, unless the
						// scroller reaches it
						if ( !ilfEditor
								&& Globals.getOptionValueBoolean("guiInterface")
								&& l == bound.height - 1
								&& ( scroller == null || scroller.y
										+ scroller.height < bound.height )
								) {

							g.fillRect( c * CharView.charWidth + getInsets().left, l
									* CharView.charHeight + getInsets().top, addr * CharView.charWidth,
									CharView.charHeight + CharView.charHeight / 2 + 2 );
						}

						// Paint all other cells using this.
						else {
							g.fillRect( c * CharView.charWidth + getInsets().left, l
									* CharView.charHeight + getInsets().top, addr * CharView.charWidth,
									CharView.charHeight );
						}
					}
				}

				// set foreground color and draw the text
				if ( ( ( currAttr & 0x30 ) == 0 )
						&& ( ( currAttr & 0x100000 ) == 0 ) ) {

					if ( fg == null )
						fg = getForeground();

					g.setColor( fg );
					g.setFont( CharView.normalFont );

					// reverse-video text in GUI mode
					if ( Globals.getOptionValueBoolean("guiInterface")
							&& ( ( currAttr & 0x80 ) != 0 )
							&& ( scroller == null || !scroller.contains( c, l ) ) ) {

						// skip leading spaces
						int cTmp;
						for ( cTmp = c; charArray[l][cTmp] == ' ' 
                            && cTmp -c < addr - 1; cTmp++ );

							if ( parent.fixedFont ) {
								g.setFont( CharView.normalFont );
							} else {
								Font font2 = parent.footerFont2;
								int fLen = ffm.bytesWidth( charArray[l], c, addr );
								if ( fLen > addr * CharView.charWidth)
									font2 = parent.footerFont2;
								g.setFont( font2 );  
							}

							// a run continuing a reverse run starts at its own
							// column, otherwise one column in
							if ( c != 0 && ( charAttributes[l][c - 1] & 0x80 ) != 0 ) {
								try {
									g.drawString( new String( charArray[l], cTmp,
											addr - (cTmp - c), unc ),
											c * CharView.charWidth + getInsets().left, ( l + 1 )
											* CharView.charHeight - parent.charDescent
											+ getInsets().top + vertAdj );
								} catch ( Exception e ) {
								}
							} else {
								try {
									g.drawString( new String( charArray[l], cTmp,
											addr - (cTmp - c), unc ),
											( c + 1 ) * CharView.charWidth + getInsets().left, ( l + 1 )
											* CharView.charHeight - parent.charDescent
											+ getInsets().top + vertAdj );
								} catch ( Exception e ) {
								}
							}

							g.setFont( parent.footerFont2 );
					}

					// GUI text outside fields; no justification in
					// print-on-screen mode

					else if ( Globals.getOptionValueBoolean("guiInterface") &&
							!printOnScreen &&
							( ( ilfEditor && ( l > bound.height - 3 ) ) ||
									! ilfEditor ) &&
									! ( ( currAttr & 0x1000 ) != 0 ) ) {

						// proportional font by default, the smaller one if
						// the text doesn't fit

						Font propFont = parent.footerFont;

						if ( parent.fixedFont ) {
							propFont = CharView.normalFont;
						} else {
							int fLen = ffm.bytesWidth( charArray[l], c, addr );
							if ( fLen > addr * CharView.charWidth)
								propFont = parent.footerFont2;
						}

						g.setFont( propFont );

						// A full-width run whose text has about as many spaces
						// on its left as on its right is drawn centered; other
						// words are drawn at their own column.

						int offLeft = 0;      
						int offRight = 0;
						int pt = c;      

						// only split into words if more than one char in the run
						if (  addr > 1 ) {
							while ( pt < c + addr ) {
								int cSave = pt;
								// skip spaces to the left of the next word
								while ( ( pt < c + addr ) 
										&& ( charArray[l][pt] == ' ' ) ) {
									pt++;      
									offLeft++;      
								}
								int cStart = pt;      
								if ( cStart >= c + addr )
									continue;      
								// find the end of the text: a space
								// followed by another space and not
								// preceded by a period
								while ( ( pt < c + addr 
										&& pt < bound.width 
										&& ! ( charArray[l][pt] == ' ' 
											&& pt + 1 < bound.width 
											&& charArray[l][pt+1] == ' ' 
											&& pt > 0 
											&& charArray[l][pt-1] != '.' ) ) )
									pt++;
								while ( ( pt < c + addr )
										&& ( charArray[l][pt] == ' ' ) ) {
									pt++;
									offRight++;
								} 
								int cEnd = pt - 1;  
								// difference between the left and right
								// space counts
								int lCdist = offLeft - offRight;
								if ( ( cSave == 0 ) 
										&& ( addr == bound.width ) 
										&& ( lCdist < 2 )
										&& ( lCdist > -2 ) 
										&& ( offLeft > 0 ) 
										&& ( offRight > 0 )
										&& ( ! isImageEditor() ) ) {
									FontMetrics fm = getFontMetrics( propFont );      
									int dLen = fm.bytesWidth( charArray[l],
											cStart, cEnd - cStart - offRight );      
									int max = ( cEnd * CharView.charWidth) 
										- ( ( cStart - offLeft ) * CharView.charWidth );      
									try {
										g.drawString( new String( charArray[l],
												cStart, cEnd - cStart + 1, unc ),
												( max - dLen ) / 2 + getInsets().left,
												( l + 1 ) * CharView.charHeight
												- parent.charDescent
												+ getInsets().top + vertAdj );      
									} catch ( Exception e ) { };      
								} 
								else {
									try {
										g.drawString( new String( charArray[l],
												cStart, cEnd - cStart + 1, unc ),
												cStart * CharView.charWidth 	+ getInsets().left,
												( l + 1 ) * CharView.charHeight
												- parent.charDescent
												+ getInsets().top + vertAdj );      
									} catch ( Exception e ) { };      
								}      
							}      
						} 
						else {
							try {
								g.drawString( new String( charArray[l], c, addr, unc), 
										c * CharView.charWidth + getInsets().left, 
										( l + 1 ) * CharView.charHeight - parent.charDescent 
										+ getInsets().top + vertAdj );
							} catch ( Exception e ) { };   
						}
						g.setFont( parent.footerFont2 );
					}
					// all other text is drawn as it comes

					else {
						try {
							g.drawString( new String( charArray[l], c, addr, unc), 
									c * CharView.charWidth + getInsets().left, 
									( l + 1 ) * CharView.charHeight - parent.charDescent
									+ getInsets().top + vertAdj);
						} catch ( Exception e ) { };
					}
				} // end fg prep check

				// draw a field box for field cells
				if ( ( charAttributes[l][c] & 0x1000 ) != 0
						&& ( ( currAttr & 0x100000 ) == 0 )
						&& ( ( charAttributes[l][c] & 0xf000000000000000L ) == 0 ) ) {
					drawField( g, c, l, addr, 1 );
				}

				// underline, except right above the scroller
				if ( ( currAttr & 0x100 ) != 0
						&& ( scroller == null
						|| ! ( l + 1 == scroller.y && c >= scroller.x 
								&& c <= scroller.x + scroller.width ) ) ) {
					g.drawLine( c * CharView.charWidth + getInsets().left, ( l + 1 ) * CharView.charHeight
							- parent.charDescent / 2 + getInsets().top + vertAdj,
							( c * CharView.charWidth + ( addr * CharView.charWidth ) - 1 )
							+ getInsets().left, ( l + 1 ) * CharView.charHeight
							- parent.charDescent / 2 + getInsets().top + vertAdj );
				}

				if ( ( currAttr & 0x80 ) != 0 ) {
					g.setColor( fg );
				}

				g.setFont( parent.footerFont2 ); 

			}  // End column loop
		} // End row loop

		if ( ! Globals.getOptionValueBoolean("guiInterface") ) {
			drawBorder( g );
		}

		// paint fields that have no GUI component
		for ( int elem = 0; elem < fields.size(); elem++ ) {
			try {
				MFld field = ( MFld ) fields.elementAt( elem );	
				if (field.getGuiField() == null  ) { 
					this.drawField( g, field );
				}
			} catch ( ArrayIndexOutOfBoundsException e ) {
				System.err.println( "exception thrown" );
			}
		} // end GUI field loop

		for ( int elem = 0; elem < seps.size(); elem++ ) {
			try {
				Rectangle sep = ( Rectangle ) seps.elementAt( elem );
				this.drawSep( g, sep.x, sep.y, sep.width, sep.height );
			} catch ( ArrayIndexOutOfBoundsException e ) {}
		} // end GUI separator loop

		// scroller rules (or none)
		if ( scroller != null ) {
			drawScroller( g, scroller.x, scroller.y, scroller.width,
					scroller.height );
		} else if ( imageEditor ) {
			drawVerticalSeparators( g, 0, 0, bound.width, 0, getPreferredSize().height, 0, 0 );
		} 

		if ( ! imageEditor ) {
			cursorInitVis = true;
			drawCursor( g, false );
		} else {
			cursorInitVis = false;
		}

		g.setColor( getBackground() );
		setWdgtFocus = false;

	} // End paintComponent

}
