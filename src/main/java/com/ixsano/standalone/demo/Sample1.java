/*
 * Draws a live line chart of a random walk: a SwingWorker sleeps half a second, moves the value by
 * a random step and publishes it, and process() appends the batched values to a SimpleValueDataset
 * on the event thread so the plot redraws. The stop button cancels the worker with interruption,
 * which ends the loop.
 */
package com.ixsano.standalone.demo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.title.TextTitle;

public class Sample1
{
	public static void main(String[] args)
	{
		NumberAxis rangeAxis = new NumberAxis("Value");
		// Values wander around 2500, so the axis fits their range instead of stretching down to 0.
		rangeAxis.setAutoRangeIncludesZero(false);

		final SimpleValueDataset<Long> simpleValueDataset = new SimpleValueDataset<Long>();
		final SwingWorker<Void, Long> worker = new SwingWorker<Void, Long>()
		{
			// A fixed seed gives the same walk on every run.
			private final Random random = new Random(0L);

			@Override
			protected Void doInBackground()
			{
				long v = 2500L;
				while (!Thread.interrupted())
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException ie)
					{
						// Sleep clears the interrupt flag when it throws, so it is set again for
						// the while condition to see; the loop still publishes one more step
						// before exiting.
						Thread.currentThread().interrupt();
					}
					// nextInt(501) yields 0..500, so each step is -250..+250; drawing 137 takes
					// 2500 to 2387.
					v += random.nextInt(501) - 250;
					publish(v);
				}
				return null;
			}

			@Override
			protected void process(List<Long> values)
			{
				for (Long value : values)
				{
					simpleValueDataset.add(value);
				}
			}
		};
		worker.execute();

		XYPlot plot = new XYPlot(simpleValueDataset, new NumberAxis("counter"), rangeAxis,
				new StandardXYItemRenderer());

		final JFreeChart chart = new JFreeChart("Demo Chart", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		TextTitle subTitle = new TextTitle("This is a subtitle", new Font("SansSerif", Font.BOLD, 12));
		chart.addSubtitle(subTitle);

		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.WHITE, 0, 1000, Color.GREEN));

		// Turns on the properties, save and print menu items and tooltips, and leaves zoom off.
		final ChartPanel chartPanel = new ChartPanel(chart, true, true, true, false, true);

		Action actionStop = new AbstractAction("stop")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Passing true interrupts the worker thread.
				worker.cancel(true);
			}
		};
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(chartPanel);
		frame.add(new JButton(actionStop), BorderLayout.SOUTH);
		frame.setSize(400, 300);
		frame.setVisible(true);
	}
}
