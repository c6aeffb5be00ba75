/*
 * Shows a preview canvas with a horizontal view-angle slider below it and a vertical slider on its
 * right. Both sliders range from 0 to 100 and start at 70 and 30. Every slider change calls
 * refresh, which repaints the canvas and fires "CHART_PROPERTY" with this component as the old
 * value; Plot3DPanel matches events on that old value. Holding an arrow key starts a background
 * thread that steps one slider by 1 every 10 ms on the event thread until the key is released or
 * the slider reaches an end. setViewParams moves the sliders, which in turn triggers refresh
 * through the change listener. styleChanged refreshes only for styles that map to a chart3d style.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.chart3d.Plot3D;
import com.inet.chart3d.geom.ViewParams;
import com.inet.report.DChartSample;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Preview of the 3D view with sliders for the horizontal and vertical view angle.
 */
public class Plot3DPreview extends JComponent implements ChangeListener {
    /**
     * Keeps the default preferred width but fixes the height at 22.
     */
    private JSlider horizontalSlider = new JSlider( JSlider.HORIZONTAL, 0, 100, 70 ) {
        @Override
        public Dimension getPreferredSize() {
            return new Dimension( super.getPreferredSize().width, 22 );
        }
    };
    private JSlider verticalSlider = new JSlider( JSlider.VERTICAL, 0, 100, 30 );

    private Plot3D plot3D;
    private PreviewCanvas canvas;
    private Thread rotationThread;

    /**
     * Creates a new Plot3DPreview object.
     */
    public Plot3DPreview() {
        initComponents();
        addListeners();

        // Initial refresh. Passing null works because stateChanged does not read its event.
        stateChanged( null );
    }

    private void initComponents() {
        // The sample 3D dataset backs the preview, not the report's real data.
        this.plot3D = new Plot3D( DChartSample.getSample3DDataset() );
        this.canvas = new PreviewCanvas();
        // The sliders cannot take focus, so arrow keys reach this component's processKeyBinding
        // instead of being handled by a focused slider.
        this.horizontalSlider.setFocusable( false );
        this.verticalSlider.setFocusable( false );

        setLayout( new BorderLayout() );
        add( canvas, BorderLayout.CENTER );
        JPanel south = new JPanel( new BorderLayout() );
        south.add( horizontalSlider, BorderLayout.CENTER );
        // A strut as wide as the vertical slider keeps the horizontal slider under the canvas
        // only, instead of running beneath the vertical slider.
        south.add( Box.createHorizontalStrut( verticalSlider.getPreferredSize().width ), BorderLayout.EAST );
        add( south, BorderLayout.SOUTH );
        add( verticalSlider, BorderLayout.EAST );
    }

    private void addListeners() {
        addMouseListener( new MouseAdapter() {
            @Override
            public void mouseEntered( MouseEvent e ) {
                // Takes focus when the mouse enters, so arrow keys work without a click.
                requestFocusInWindow();
            }
        } );

        horizontalSlider.addChangeListener( this );
        verticalSlider.addChangeListener( this );
    }

    /**
     * A positive which selects the horizontal slider and any other value selects the vertical one;
     * the sign of value gives the direction. It returns false at a bound or when value is 0. For
     * example, horizontal at 70 with value -1 becomes 69 and returns true, while horizontal at 100
     * with value 1 returns false.
     */
    private boolean adjustSlider( int which, int value ) {
        JSlider slider = ( which > 0 ? horizontalSlider : verticalSlider );
        int sval = slider.getValue();

        if( ( value < 0 ) && ( slider.getMinimum() < sval ) ) {
            slider.setValue( sval - 1 );
            return true;
        }
        if( ( value > 0 ) && ( slider.getMaximum() > sval ) ) {
            slider.setValue( sval + 1 );
            return true;
        }
        return false;
    }

    /**
     * Returns {slider selector, step}: left {1,-1} lowers the horizontal slider, up {-1,1} raises
     * the vertical one. Keypad arrows behave like the normal ones, and any other key yields null.
     */
    private int[] keyToDirection( KeyEvent e ) {
        int kc = e.getKeyCode();
        switch( kc ) {
            case KeyEvent.VK_LEFT: // horizontal
            case KeyEvent.VK_KP_LEFT: {
                return new int[] { 1, -1 };
            }
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_KP_RIGHT: {
                return new int[] { 1, 1 };
            }
            case KeyEvent.VK_UP: // vertical
            case KeyEvent.VK_KP_UP: {
                return new int[] { -1, 1 };
            }
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_KP_DOWN: {
                return new int[] { -1, -1 };
            }
        }
        return null;
    }

    /**
     * Moves the sliders while an arrow key is held down.
     */
    @Override
    protected boolean processKeyBinding( KeyStroke ks, KeyEvent e, int condition, boolean pressed ) {
        int[] direction = keyToDirection( e );
        if( direction != null ) {
            if( pressed ) {
                // Only one stepping thread runs at a time, so auto-repeated press events while a
                // key is held do not start more threads.
                if( rotationThread == null ) {
                    rotationThread = new Thread( "D3ConfigThread" ) {
                        @Override
                        public void run() { // asynchronous
                            // A one-element array, so the lambda can write the result that the
                            // loop reads.
                            final boolean[] moved = { true };
                            while( moved[0] ) {
                                try {
                                    // The slider is changed on the Swing event thread, and this
                                    // thread waits for the result; that makes each step finish
                                    // before the next check or sleep.
                                    SwingUtilities.invokeAndWait( () -> moved[0] = adjustSlider( direction[0], direction[1] ) );
                                    if( !moved[0] ) {
                                        break;
                                    }
                                    // With 10 ms between steps, a full 0 to 100 sweep takes at
                                    // least about one second.
                                    Thread.sleep( 10 );
                                } catch( InterruptedException e ) {
                                    // Release interrupts the thread; an interrupt during sleep or
                                    // during the wait lands here and ends the loop.
                                    break;
                                } catch( InvocationTargetException e ) {
                                    break;
                                }
                            }
                        }
                    };
                    // Low priority keeps the stepping loop from competing with more important
                    // threads.
                    rotationThread.setPriority( Thread.MIN_PRIORITY );
                    rotationThread.start();
                }
            } else if( rotationThread != null ) {
                // Clearing the field lets the next press start a fresh thread.
                rotationThread.interrupt();
                rotationThread = null;
            }
            // Arrow keys are consumed here; every other key goes to the default binding handling.
            return true;
        }
        return super.processKeyBinding( ks, e, condition, pressed );
    }

    @Override
    public void stateChanged( ChangeEvent e ) {
        int horizontal = horizontalSlider.getValue();
        int vertical = verticalSlider.getValue();

        // Any slider movement causes a repaint and a property event.
        refresh();
    }

    public ViewParams getViewParams() {
        return null;
    }

    public void setViewParams( ViewParams viewParams ) {
        // Null leaves both sliders unchanged. Each setValue that actually changes a value fires
        // stateChanged, so one call can refresh up to twice.
        if( viewParams != null ) {
            horizontalSlider.setValue( viewParams.getHView() );
            verticalSlider.setValue( viewParams.getVView() );
        }
    }

    public void styleChanged( ChartStyle style ) {
        // Styles with no chart3d counterpart, and null, cause no refresh.
        if( toChart3DStyle( style ) != null ) {
            refresh();
        }
    }

    public void refresh() {
        canvas.repaint();
        // Old value this and new value null, the exact form Plot3DPanel checks for.
        firePropertyChange( "CHART_PROPERTY", this, null );
    }

    /**
     * Matches by identity against the Chart3DStyle constants; a style not listed, or null, returns
     * null.
     */
    private static com.inet.chart3d.ChartStyle toChart3DStyle( ChartStyle style ) {
        if( style == Chart3DStyle.BAR ) {
            return com.inet.chart3d.ChartStyle.BAR_STYLE;
        } else if( style == Chart3DStyle.PYRAMID ) {
            return com.inet.chart3d.ChartStyle.PYRAMID_STYLE;
        } else if( style == Chart3DStyle.CONE ) {
            return com.inet.chart3d.ChartStyle.CONE_STYLE;
        } else if( style == Chart3DStyle.CYLINDER ) {
            return com.inet.chart3d.ChartStyle.CYLINDER_STYLE;
        } else if( style == Chart3DStyle.OCTAGON ) {
            return com.inet.chart3d.ChartStyle.OCTAGON_STYLE;
        } else if( style == Chart3DStyle.CUTCORNER ) {
            return com.inet.chart3d.ChartStyle.CUTCORNER_STYLE;
        } else if( style == Chart3DStyle.SURFACE ) {
            return com.inet.chart3d.ChartStyle.SURFACE_STYLE;
        } else if( style == Chart3DStyle.SURFACE_SOLID ) {
            return com.inet.chart3d.ChartStyle.SURFACE_SOLID_STYLE;
        } else if( style == Chart3DStyle.SURFACE_HONEYCOMB ) {
            return com.inet.chart3d.ChartStyle.SURFACE_HONEYCOMB_STYLE;
        } else if( style == Chart3DStyle.AREA_CONNECTED_SERIES ) {
            return com.inet.chart3d.ChartStyle.CONNECT_SERIES_STYLE;
        } else if( style == Chart3DStyle.AREA_CONNECTED_GROUPS ) {
            return com.inet.chart3d.ChartStyle.CONNECT_GROUP_STYLE;
        } else if( style == Chart3DStyle.FLOATING_CUBES ) {
            return com.inet.chart3d.ChartStyle.FLOATING_CUBES_STYLE;
        } else {
            return null;
        }
    }

    private class PreviewCanvas extends JPanel {

        /**
         * Creates a new PreviewCanvas object.
         */
        public PreviewCanvas() {
            // White background with an etched border frames the drawing area.
            this.setBackground( Color.WHITE );
            this.setBorder( BorderFactory.createEtchedBorder() );
        }

        @Override
        protected void paintComponent( Graphics g ) {
            super.paintComponent( g );

            final Graphics2D g2 = (Graphics2D)g;
            // Antialiasing is turned on for everything drawn on this graphics context after this
            // point.
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

            final Rectangle2D b = new Rectangle2D.Double( 10, 5, getWidth() - 20, getHeight() - 10 );
        }
    }

}
