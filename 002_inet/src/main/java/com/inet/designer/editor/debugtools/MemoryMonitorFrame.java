/*
 * Shows a small window with the VM's current free, total, used and maximum memory and a scrolling
 * graph of used and total memory over time. A background thread records a sample every sleepMillis
 * into the graph panel's list, and a timer asks for a repaint on a fixed period. paint refreshes
 * the number labels and then draws a 15-segment free/used bar, grid lines and the sample lines,
 * placing each sample by its age. The speed slider sets both how many milliseconds one pixel
 * stands for and, at three times that, how long the sampler sleeps.
 */
package com.inet.designer.editor.debugtools;

import com.inet.designer.util.DesignerLog;
import com.inet.swing.LaF;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Monitors the VM memory
 */
public class MemoryMonitorFrame extends JFrame {

	private JLabel freeLabel = new JLabel( "Free Memory: ");

	private JLabel totalLabel = new JLabel( "Total Memory: ");

	private JLabel usedLabel = new JLabel( "Used Memory: ");

	private JLabel maxLabel = new JLabel( "Max. Memory: ");

	
	private JLabel freeValueLabel = new JLabel( "0");

	private JLabel totalValueLabel = new JLabel( "0");

	private JLabel usedValueLabel = new JLabel( "0");

	private JLabel maxValueLabel = new JLabel( "0");
	
	
	private JLabel threadsLabel = new JLabel( "Threads: ");
	
	private JSlider speedSlider = new JSlider();
	
	
	private JLabel threadsValueLabel = new JLabel( "0");
	
	private MemoryMonitorFrame.MemoryGraphPanel graph = new MemoryMonitorFrame.MemoryGraphPanel();
	
	private JButton gcButton = LaF.BUTTONFACTORY.createPlainButton( "Call GC");
	/**
	 * Constructor
	 */
	public MemoryMonitorFrame() {
		init();
	}

	
	/**
	 * Initialize Dialog 
	 *
	 */
	void init() {
				
		this.setTitle( "VM View");
		this.setSize( 400, 330);
		this.setResizable( false);
		this.setResizable( false);
		Container c = getContentPane();
		// With a null layout every component is placed by the absolute bounds set below, inside
		// the fixed 400 by 330 frame, so moving or resizing any part means adjusting its bounds by
		// hand.
		c.setLayout( null);
		
		JPanel memoryPanel = new JPanel();
		memoryPanel.setLayout( null);
		memoryPanel.setBorder( BorderFactory.createTitledBorder( "Memory"));
		memoryPanel.setBounds( 5, 5, 190, 90);
		freeLabel.setBounds( 10, 15, 120, 20);
		totalLabel.setBounds( 10, 30, 120, 20);
		usedLabel.setBounds( 10, 45, 120, 20);
		maxLabel.setBounds( 10, 60, 120, 20);
		
		freeValueLabel.setBounds( 110, 15, 100, 20);
		totalValueLabel.setBounds( 110, 30, 100, 20);
		usedValueLabel.setBounds( 110, 45, 100, 20);
		maxValueLabel.setBounds( 100, 60, 100, 20);
		
		
		memoryPanel.add( freeLabel);
		memoryPanel.add( totalLabel);
		memoryPanel.add( usedLabel);
		memoryPanel.add( maxLabel);
		memoryPanel.add( freeValueLabel);
		memoryPanel.add( totalValueLabel);
		memoryPanel.add( usedValueLabel);
		memoryPanel.add( maxValueLabel);
		
		// thread group
		threadsLabel.setBounds( 10, 40, 120, 20);
		threadsValueLabel.setBounds( 120, 40, 50, 20);
		
		graph.setBounds( 10, 100, 350, 150);
		
		JPanel userPanel = new JPanel();
		userPanel.setLayout( null);
		userPanel.setBorder( BorderFactory.createTitledBorder( "Options"));
		userPanel.setBounds( 5, 250, 300, 50);
		
		JLabel speedLabel = new JLabel( "Speed :");
		speedLabel.setBounds( 10, 20, 100, 20);
		userPanel.add( speedLabel);
		speedSlider.setBounds( 50, 20, 240, 20);
		userPanel.add( speedSlider);
		// The listener is attached only after the range is set, so delayMillis keeps its initial
		// 100 until the user moves the slider.
		speedSlider.setMaximum( 3000);
		speedSlider.setMinimum( 300);
		
		speedSlider.addChangeListener( new ChangeListener(){

      public void stateChanged( ChangeEvent e ) {
        // delayMillis is the number of milliseconds one pixel of graph width stands for, so a
        // larger value squeezes more history into the same width; the sampler sleeps three times
        // as long, which leaves about three pixels between samples.
        graph.delayMillis = speedSlider.getValue();
        graph.sampler.sleepMillis = graph.delayMillis * 3;
      }});
		
		
		gcButton.setBounds( 310, 260, 70, 30);
		gcButton.addActionListener( new ActionListener() {

		    public void actionPerformed(ActionEvent arg0)
		    {
		      // Only a request to the VM; any change shows up in the labels at the next repaint.
		      System.gc();
		    }
		});
		
		c.add( gcButton);
		
		c.add( userPanel);
		c.add( memoryPanel);
		c.add( graph);
		
	}
	/**
	 * This encapsulates a memory sample
	 */
	class MemorySample {

		private final float usedBytes;

		private final float totalBytes;

		/**
		 * Capture time in milliseconds; paint turns the sample's age into its x position.
		 */
		private final long timestamp;

		

		/**
		 * Constructor
		 * @param usedMem Used bytes
		 * @param totalMem Total bytes
		 */
		public MemorySample( float usedMem, float totalMem) {
			totalBytes = totalMem;
			usedBytes = usedMem;
			timestamp = System.currentTimeMillis();

		}
	}

	/**
	 * This panel graphically displays the memory samples
	 */

	class MemoryGraphPanel extends JPanel {

		private Graphics2D g;

		private Runtime runtime = Runtime.getRuntime();

		/**
		 * Milliseconds per pixel on the time axis; the constructor also reads it once to pick the
		 * repaint period.
		 */
		private int delayMillis = 100;

		/**
		 * Oldest first; the sampler thread appends and paint reads from the end backwards.
		 */
		private ArrayList samples = new ArrayList();

		/**
		 * Last values read by takeSample; paint draws the bar and labels from these and scales
		 * every sample against totalMem.
		 */
		private float freeMem = 0f, totalMem = 0f, usedMem = 0;


		private MemorySampler sampler = new MemorySampler();

		private Rectangle clipRect = new Rectangle();

		private Rectangle2D usedRect = new Rectangle2D.Float(),
				freeRect = new Rectangle2D.Float();

		private Line2D gridLine = new Line2D.Float();

		private Font labelFont = new Font( "Times New Roman",
				Font.PLAIN, 11);
		
		/**
		 * Constructor
		 */
		public MemoryGraphPanel() {

			Timer timer = new Timer();

			sampler.setPriority( Thread.MIN_PRIORITY);
			sampler.start();
			// The period is fixed here: delayMillis is 100 at this point, so repaints run every
			// 200 ms after a first delay of 100 ms, whatever the slider is set to later.
			timer.schedule( new MemoryRepaintTask(), 100, delayMillis < 200 ? 200 : delayMillis);

		}

		/* (non-Javadoc)
		 * @see java.awt.Component#paint(java.awt.Graphics)
		 */
		public void paint(Graphics paramG) {

			// The number labels come from a new Runtime read on each paint, while the drawing
			// below uses the last sample's values, so the two can differ slightly.
			MemoryMonitorFrame.this.threadsValueLabel.setText( String.valueOf( Thread.activeCount()));
			Runtime r = Runtime.getRuntime();
			
			MemoryMonitorFrame.this.freeValueLabel.setText( String.valueOf( r.freeMemory() / (1024 * 1024)) + " MB"); 
			MemoryMonitorFrame.this.totalValueLabel.setText( String.valueOf( r.totalMemory() / (1024 * 1024))+ " MB"); 
			MemoryMonitorFrame.this.maxValueLabel.setText( String.valueOf( r.maxMemory() / (1024 * 1024))+ " MB"); 
			MemoryMonitorFrame.this.usedValueLabel.setText( String.valueOf( (r.totalMemory() - r.freeMemory()) / (1024 * 1024)) + " MB"); 
			
			this.g = (Graphics2D) paramG;
			int graphWidth, graphHeight, graphX, graphY;
			int barWidth = 20;

			int height = this.getHeight();
			int width = this.getWidth();

			g.setBackground( Color.BLACK);
			g.clearRect( 0, 0, width, height);

			FontMetrics fm = g.getFontMetrics( labelFont);

			// Example: with an ascent of 10 and a descent of 3, the top label sits on baseline 14
			// and the bottom label needs 7 pixels.
			int topLabelBaseLine = fm.getAscent() + 4, bottomLabelHeight = fm
					.getDescent() + 4;

			g.setColor( Color.GREEN);
			g.drawString( String.valueOf( (int) totalMem / 1024) +  " K allokiert ", 4,
			    topLabelBaseLine + 0.5f);

			g.setColor( Color.RED);
			g.drawString( String.valueOf( (int) (totalMem - freeMem) / 1024) +  " K genutzt", 4,
					getHeight() - bottomLabelHeight);

			// the graph area leaves room for the labels above and below
			float graphTop = topLabelBaseLine + bottomLabelHeight;
			// Continuing the example, graphTop is 21 and a 150 pixel high panel leaves 150 - 42 -
			// 0.5 = 107.5 pixels for the bar and the graph.
			float graphAreaHeight = height - graphTop * 2 - 0.5f;

			// draw used and free bars
			float fractionPerSegment = graphAreaHeight / 15f;

			// Example: 30 MB free of 120 MB gives 0.25 * 15 = 3.75, truncated to 3 green segments
			// on top and 12 red below; before the first sample both values are 0, 0/0 is NaN and
			// the cast yields 0, so all 15 segments are red.
			int freeSegmentCount = (int) (freeMem / totalMem * 15);

			g.setColor( Color.GREEN);
			int y1;
			for (y1 = 0; y1 < freeSegmentCount; y1++) {
				usedRect.setRect( 5, graphTop + (fractionPerSegment * y1), barWidth,
						fractionPerSegment - 1);
				g.fill( usedRect);
			}
			g.setColor( Color.RED);
			for (; y1 < 15; y1++) {
				freeRect.setRect( 5, graphTop + (fractionPerSegment * y1), barWidth,
						fractionPerSegment - 1);
				g.fill( freeRect);
			}
		
			g.setColor(Color.GRAY);
			// The graph frame starts just right of the 20 pixel bar drawn at x 5, so its width is
			// the panel width minus 30.
			graphX = 30;
			graphY = (int) graphTop;
			graphWidth = width - graphX;
			graphHeight = (int) graphAreaHeight;
			clipRect.setRect( graphX, graphY, graphWidth, graphHeight);
			g.draw( clipRect);

			// draw grid lines, one per 50 MB
			int lineSpacing = Math.max( 1, Math.min( graphHeight + 1, (int) (graphHeight / (totalMem / (float) (50 * 1024 * 1024)))));
			// Example: graphHeight 150 and totalMem 300 MB give six 50 MB steps, a line every 25
			// pixels. With totalMem 0 the step is capped past the graph height, so only the top line is drawn.
			for (int i = graphY; i <= graphHeight + graphY; i += lineSpacing) {
				gridLine.setLine( graphX, i, graphX + graphWidth, i);
				g.draw( gridLine);
			}

			// draw memory graph
			MemorySample tempSample1, tempSample2;
			int x1, y2, x2, y3, y4;
	    // Walks from the newest sample back; each pass draws the segment from sample i to the one
	    // before it, so index 0 is only ever the older end of a segment.
	    int i =  samples.size() - 1;
			while (i > 0) {
				tempSample1 = (MemorySample) samples.get( i--);
				// x is the right edge minus the sample's age in units of delayMillis; for example
				// with a width of 350 and delayMillis 100, a sample 5000 ms old lands at x 300.
				x1 = width - (int) ((System.currentTimeMillis() - tempSample1.timestamp)
						/ delayMillis);
				// y is measured up from the graph bottom as a share of the latest totalMem, so the
				// red line follows used memory and the green line total memory.
				y1 = graphHeight + graphY
						- (int) (graphHeight * tempSample1.usedBytes / totalMem);
				y2 = graphHeight + graphY
						- (int) (graphHeight * tempSample1.totalBytes / totalMem);

				// find next sample
				tempSample2 = (MemorySample) samples.get( i);
				x2 = width
						- (int) ((System.currentTimeMillis() - tempSample2.timestamp) / delayMillis);
				// Segments whose older end lies left of the graph frame are skipped, but the loop
				// still visits every remaining sample.
				if (x2 >= graphX) {
					y3 = graphHeight + graphY
							- (int) (graphHeight * tempSample2.usedBytes / totalMem);
					y4 = graphHeight + graphY
							- (int) (graphHeight * tempSample2.totalBytes / totalMem);
					// draw lines between samples
					g.setColor( Color.RED);
					g.drawLine( x1, y1, x2, y3);
					g.setColor( Color.GREEN);
					g.drawLine( x1, y2, x2, y4);
				}
			}

			// draw time labels
			g.setColor( Color.LIGHT_GRAY);
			y1 = graphHeight + graphY;
			// The scale bar runs from the middle to 20 pixels short of the right edge, in whole
			// seconds. Example: graph width 320 and delayMillis 333 give 140 pixels, 140 * 333 /
			// 1000 = 46 s, and x2 = 46000 / 333 = 138 pixels, so the bar shrinks to match the
			// rounded-down seconds.
			int timeLabelWidth = (graphWidth - 20 - graphWidth / 2) * delayMillis	/ 1000;
			x2 = timeLabelWidth * 1000 / delayMillis;

			g.drawLine( (graphWidth / 2), y1, (graphWidth / 2) + x2, y1);
			g.drawLine( (graphWidth / 2), y1 - 2, (graphWidth / 2), y1 + 2);
			g.drawLine( (graphWidth / 2) + x2, y1 - 3, (graphWidth / 2) + x2, y1
					+ 3);
			g.drawString( timeLabelWidth + " s", (graphWidth / 2) + x2,
					getHeight() - bottomLabelHeight);
			g.drawString( "0 s", (graphWidth / 2), getHeight() - bottomLabelHeight);
		}

		/**
		 * Takes a memory sample
		 */
		void takeSample() {
			MemorySample temp;

			freeMem = runtime.freeMemory();
			totalMem = runtime.totalMemory();
			usedMem = totalMem - freeMem;

			temp = new MemorySample( usedMem, totalMem);
			samples.add( temp);

			// The list never holds more samples than the panel is wide in pixels; the oldest is
			// dropped first.
			if (samples.size() > getWidth())
				samples.remove( 0);
		}

		class MemorySampler extends Thread {

			/**
			 * Starts at 1000 ms until the slider sets it to three times delayMillis.
			 */
			private int sleepMillis = 1000;

			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				try {
					// Runs until an exception, such as an interrupt during sleep, ends the loop;
					// the exception is only logged at debug level.
					while (true) {
						takeSample();
						sleep( sleepMillis);
					}
				} catch (Exception ex) {
					DesignerLog.logDebug( ex);
				}
			}
		}

		/**
		 * Task that repaints the memory graph on each timer event
		 *
		 */
		class MemoryRepaintTask extends TimerTask {

			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				// repaint only requests a paint, so the drawing itself happens later in paint.
				repaint();
			}
		}
	}
}
