/*
 * Draws the sixteen grid-line formats of a crosstab as clickable line components and lets the user
 * pick one format by index. Each index has one GridLineComponent; indices 1, 6, 12 and 13 have
 * two, which share one format and are selected together. layoutCells places every line on a
 * 4-column, 5-row frame inside a margin and uses the line widths of neighboring formats so that
 * lines meet. It runs when the panel is resized or shown and after each format update. A click
 * selects a format, and ListSelectionListeners are notified only for clicks, not for
 * setSelectedIndex.
 */
package com.inet.designer.swing;

import com.inet.designer.editor.DesignView;
import com.inet.report.CrossTabGridLineFormat;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Drawing component for visualizing CrossTabGridLineFormats.
 */
public class GridPreview extends JPanel implements MouseListener
{
  
  /**
   * Indexed as [format index][slot]; slot 1 is null except for indices 1, 6, 12 and 13.
   */
  private GridLineComponent[][] gridCells;

  /**
   * One cell per format index; init reads formats[0] to formats[15], so a supplied array needs at
   * least this many entries.
   */
  private final int cellCount = 16;
  
  private final int slotsPerCell = 2;
  
  /**
   * Stored as the caller's array, not copied; layoutCells reads entries from it to work out line
   * offsets.
   */
  private CrossTabGridLineFormat[] formats;

  /**
   * Index of the selected format; the constructor starts it at 0, and out-of-range requests reset
   * it to 0.
   */
  private int selectedIndex;

  /**
   * Creates a new GridPreview with the given CrossTabGridLineFormats.
   * @param formats 
   */
  public GridPreview(CrossTabGridLineFormat[] formats) 
  {
    if( formats == null )
    {
      // Without formats, sixteen new formats with style 0 are created so that every cell has a
      // format to draw.
      this.formats = new CrossTabGridLineFormat[cellCount];
      for( int i = 0; i < this.formats.length; i++ )
      {
        this.formats[i] = new CrossTabGridLineFormat();
        this.formats[i].style = 0;
      }
    }
    else
    {
      this.formats = formats;
    }
    gridCells = new GridLineComponent[cellCount][slotsPerCell];
    init();
    selectedIndex = 0;
    // The first cell is marked selected directly, without any selection event.
    gridCells[selectedIndex][0].setSelected( true );
  }
  
  private void init()
  {
    // With no layout manager, the lines get their bounds only from layoutCells.
    setLayout( null );
    setBackground( Color.WHITE );
    // In Swing, children added earlier lie above later ones, so this order decides which line is
    // on top where lines overlap: cell 4 is topmost and cell 7 is lowest.
    int[] initOrder = new int[] {4,5,10,15,11,8,2,3,1,0,9,14,12,13,6,7};
    for( int i = 0; i < cellCount; i++ )
    {
      int gridCell = initOrder[i];
      switch( gridCell )
      {
        case 1:
        case 6:
        case 12:
        case 13:
          // Both slots get the same format object, so the two lines always look alike and are
          // selected together.
          gridCells[gridCell][0] = new GridLineComponent( gridCell, formats[gridCell] );
          gridCells[gridCell][1] = new GridLineComponent( gridCell, formats[gridCell] );
          gridCells[gridCell][0].addMouseListener( this );
          gridCells[gridCell][1].addMouseListener( this );
          add( gridCells[gridCell][0] );
          add( gridCells[gridCell][1] );
          break;
        default:
          gridCells[gridCell][0] = new GridLineComponent( gridCell, formats[gridCell] );
          gridCells[gridCell][1] = null;
          gridCells[gridCell][0].addMouseListener( this );
          add( gridCells[gridCell][0] );
          break;
      }
    }
    
    // Bounds depend on the panel size, so they are recomputed whenever the size changes or the
    // panel appears.
    addComponentListener( new ComponentListener() {

      public void componentHidden( ComponentEvent arg0 )
      {
      }

      public void componentMoved( ComponentEvent arg0 )
      {
      }

      public void componentResized( ComponentEvent arg0 )
      {
        layoutCells();
      }

      public void componentShown( ComponentEvent arg0 )
      {
        layoutCells();
      }
    } );

  }

  /**
   * Method to arrange the GridLineComponent on the screen
   * 
   */
  public void layoutCells()
  {
    // Each line's clickable strip is cellSize pixels thick; the area inside the margin is split
    // into 4 column parts and 5 row parts. Example for a 200x220 panel: partWidth = (200-40)/4 =
    // 40 and partHeight = (220-40)/5 = 36, so cell 9 gets x = 60, y = 20+72-6 = 86, width 120,
    // height 12.
    int cellSize = 12;
    int margin = 20;
    int partWidth = (getWidth() - 2 * margin)/4;
    int partHeight = (getHeight() - 2 * margin)/5;
    int offsetX;
    int offsetY;
    for( int i = 0; i < cellCount; i++ )
    {
      switch( i )
      {
        case 0:
          gridCells[i][0].setBounds( margin + partWidth/2-cellSize/2, margin + 2*partHeight, cellSize, 2*partHeight );
          break;
        case 1:
          offsetX = DesignView.unitsToPixels( formats[0].width ) / 2;
          gridCells[i][0].setBounds( margin + partWidth/2 + offsetX, margin + 3*partHeight - cellSize/2, partWidth/2-offsetX, cellSize );
          gridCells[i][1].setBounds( margin, margin + 4*partHeight - cellSize/2, partWidth, cellSize );
          break;
        case 2:
          offsetX = DesignView.unitsToPixels( formats[4].width ) / 2;
          gridCells[i][0].setBounds( margin - offsetX, margin + 2*partHeight - cellSize/2, partWidth+offsetX, cellSize );
          break;
        case 3:
          offsetX = DesignView.unitsToPixels( formats[4].width ) / 2;
          gridCells[i][0].setBounds( margin - offsetX, margin + 5*partHeight - cellSize/2, partWidth+offsetX, cellSize );
          break;
        case 4:
          offsetY = DesignView.unitsToPixels( formats[2].width ) / 2;
          // Half the width rounded up: a 5-pixel line gives 5/2 + 5%2 = 3, so the vertical line
          // reaches fully across the odd-width line it meets.
          offsetX = DesignView.unitsToPixels( formats[3].width ) / 2 + DesignView.unitsToPixels( formats[3].width ) % 2;
          gridCells[i][0].setBounds( margin - cellSize/2, margin + 2*partHeight - offsetY, cellSize, 3*partHeight+offsetY + offsetX );
          break;
        case 5:
          offsetY = DesignView.unitsToPixels( formats[14].width ) / 2 + DesignView.unitsToPixels( formats[14].width ) % 2;
          offsetX = DesignView.unitsToPixels( formats[2].width ) / 2;
          gridCells[i][0].setBounds( margin + partWidth - cellSize/2, margin + 2*partHeight - offsetX, cellSize, 3*partHeight+offsetY + offsetX );
          break;
        case 6:
          offsetY = DesignView.unitsToPixels( formats[7].width ) / 2;
          gridCells[i][0].setBounds( margin + 2*partWidth - cellSize/2, margin + partHeight + offsetY, cellSize, partHeight-offsetY );
          gridCells[i][1].setBounds( margin + 3*partWidth - cellSize/2, margin, cellSize, 2*partHeight );
          break;
        case 7:
          gridCells[i][0].setBounds( margin + partWidth, margin + partHeight - cellSize/2, 2*partWidth, cellSize );
          break;
        case 8:
          offsetX = DesignView.unitsToPixels( formats[10].width ) / 2;
          offsetY = DesignView.unitsToPixels( formats[11].width ) / 2 + DesignView.unitsToPixels( formats[11].width ) % 2;
          gridCells[i][0].setBounds( margin + partWidth - offsetX, margin - cellSize/2, 3*partWidth+offsetX + offsetY, cellSize );
          break;
        case 9:
          gridCells[i][0].setBounds( margin + partWidth, margin + 2*partHeight - cellSize/2, 3*partWidth, cellSize );
          break;
        case 10:
          offsetX = DesignView.unitsToPixels( formats[8].width ) / 2;
          gridCells[i][0].setBounds( margin + partWidth - cellSize/2, margin - offsetX, cellSize, 2*partHeight+offsetX );
          break;
        case 11:
          offsetX = DesignView.unitsToPixels( formats[8].width ) / 2;
          gridCells[i][0].setBounds( margin + 4*partWidth - cellSize/2, margin - offsetX, cellSize, 2*partHeight+offsetX );
          break;
        case 12:
          gridCells[i][0].setBounds( margin + 2*partWidth - cellSize/2, margin + 2*partHeight, cellSize, 3*partHeight );
          gridCells[i][1].setBounds( margin + 3*partWidth - cellSize/2, margin + 2*partHeight, cellSize, 3*partHeight );
          break;
        case 13:
          gridCells[i][0].setBounds( margin + partWidth, margin + 3*partHeight - cellSize/2, 3*partWidth, cellSize );
          gridCells[i][1].setBounds( margin + partWidth, margin + 4*partHeight - cellSize/2, 3*partWidth, cellSize );
          break;
        case 14:
          offsetY = DesignView.unitsToPixels( formats[15].width ) / 2 + DesignView.unitsToPixels( formats[15].width ) % 2;
          offsetX = DesignView.unitsToPixels( formats[5].width ) / 2;
          gridCells[i][0].setBounds( margin + partWidth - offsetX, margin + 5*partHeight - cellSize/2, 3*partWidth+offsetY + offsetX, cellSize );
          break;
        case 15:
          offsetY = DesignView.unitsToPixels( formats[14].width ) / 2 + DesignView.unitsToPixels( formats[14].width ) % 2;
          offsetX = DesignView.unitsToPixels( formats[9].width ) / 2;
          gridCells[i][0].setBounds( margin + 4*partWidth - cellSize/2, margin + 2*partHeight - offsetX, cellSize, 3*partHeight+offsetY + offsetX );
          break;
        default:
          break;
      }
    }
    repaint();
  }
  
  /**
   * Get the index of the currently selected CrossTabGridLineFormat.  
   * @return value between 0 and 15
   */
  public int getSelectedIndex()
  {
    return selectedIndex;
  }
  
  /**
   * Set the index of the currently selected CrossTabGridLineFormat.  
   * @param index
   */
  public void setSelectedIndex( int index )
  {
    // Any index outside 0..15 falls back to 0, which is always valid, so the recursion ends after
    // one call.
    if( index >= 0 && index < gridCells.length )
    {
      if( selectedIndex != index )
      {
        // Both slots of the old cell are cleared before both slots of the new one are set, so
        // exactly one cell shows as selected.
        gridCells[selectedIndex][0].setSelected( false );
        if( gridCells[selectedIndex][1] != null )
        {
          gridCells[selectedIndex][1].setSelected( false );
        }
        gridCells[index][0].setSelected( true );
        if( gridCells[index][1] != null )
        {
          gridCells[index][1].setSelected( true );
        }
        selectedIndex = index;
      }
    }
    else
    {
      setSelectedIndex( 0 );
    }
  }

  /**
   * Sets all CrossTabGridLineFormats, the old ones are replaced.
   * @param formats
   * @param checkRepaint
   */
  public void setFormats( CrossTabGridLineFormat[] formats, boolean checkRepaint )
  {
    // Replaces the array, then updates each cell; every updateCell call runs layoutCells again, so
    // the layout is recomputed once per format. Entries beyond index 15 are ignored by the range
    // check.
    this.formats = formats;
    for( int i=0; i < this.formats.length; i++ )
    {
      updateCell( i, checkRepaint );
    }
  }

  private void updateCell( int index, boolean checkRepaint )
  {
    if( index >= 0 && index < gridCells.length )
    {
      // Both slots receive the same format; checkRepaint is passed on to the component unchanged.
      gridCells[index][0].update( formats[index], checkRepaint );
      if( gridCells[index][1] != null )
      {
        gridCells[index][1].update( formats[index], checkRepaint );
      }
      layoutCells();
    }
  }

  /**
   * Add a ListSelectionListener to get informed about changes of the selected CrossTabGridLineFormat.
   * 
   * @param listener
   */
  public void addSelectionListener( ListSelectionListener listener )
  {
    // Uses the EventListenerList that every JComponent has, so no separate list is kept.
    this.listenerList.add( ListSelectionListener.class, listener );
  }
  
  private void fireSelectionChanged()
  {
    Object[] listeners = this.listenerList.getListenerList();
    ListSelectionEvent event = null;
    // The list holds pairs of (class, listener), which is why the loop steps by two from the end;
    // one event is created lazily and shared, with the new index as both first and last index.
    for( int i = listeners.length-2; i >= 0; i-=2 )
    {
      if (listeners[i]==ListSelectionListener.class) 
      {
        if( event == null )
        {
          event = new ListSelectionEvent( this, selectedIndex, selectedIndex, false );
        }
        ((ListSelectionListener)listeners[i+1]).valueChanged( event );
      }
    }
  }

  public void mouseClicked( MouseEvent arg0 )
  {
    // Only GridLineComponents register this panel as mouse listener, so the cast holds. The event
    // is fired only when the index actually changes while the panel is enabled.
    int index = ((GridLineComponent)arg0.getSource()).getIndex();
    if( index != selectedIndex && isEnabled() )
    {
      setSelectedIndex( index );
      fireSelectionChanged();
    }
  }

  public void mouseEntered( MouseEvent arg0 )
  {
  }

  public void mouseExited( MouseEvent arg0 )
  {
  }

  public void mousePressed( MouseEvent arg0 )
  {
  }

  public void mouseReleased( MouseEvent arg0 )
  {
  }
  
  public void setEnabled( boolean enabled )
  {
    // Child lines are not disabled; clicks are still blocked because mouseClicked checks
    // isEnabled.
    super.setEnabled( enabled );
  }
}
