/*
 * Base for views that fill a tab map with chart panels, supplying the shared chart builder.
 * createHistoPanel wraps a dataset in an XY line-and-shape chart with crosshairs and a text
 * annotation. Clicking the chart moves the annotation to the clicked domain position and shows
 * that position.
 */
package com.ixsano.standalone.ui.histo;

import java.awt.Color;
import java.awt.GradientPaint;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.ui.TextAnchor;

public abstract class XYKindView {

    private final static Log logger = LogFactory.getLog(XYKindView.class);

    /**
     * Implementations put one component per Tab key into tabMap; XYView reads both MULTI and
     * ALL_IN_ONE.
     */
    public abstract void createTab(Map<Tab, JComponent> tabMap);
    
    protected final JComponent createHistoPanel(MultiHistogramDataset<Long, Long> flatDataset,
            String title, String subTitle,
            String xAxisTitle, String yAxisTitle) {
        final NumberAxis xAxis = new NumberAxis(xAxisTitle);
        final NumberAxis yAxis = new NumberAxis(yAxisTitle);
        // Auto range without a forced zero, so the x axis fits the range of positions in the data
        // instead of stretching to 0.
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setAutoRangeStickyZero(false);
        xAxis.setAutoRange(true);        
        final XYLineAndShapeRenderer xyLineAndShapeRenderer = 
                new XYLineAndShapeRenderer(true, true);
        xyLineAndShapeRenderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());
        xyLineAndShapeRenderer.setBaseShapesFilled(false);
        final XYPlot plot = new XYPlot(flatDataset, xAxis, yAxis, 
                xyLineAndShapeRenderer);
        plot.setRangeCrosshairVisible(true);
        plot.setDomainCrosshairVisible(true);
        
        
        // Starts at (0,0) with placeholder text; the first click moves it and replaces the text.
        final XYTextAnnotation annotation = new XYTextAnnotation("None", 0, 0);
        annotation.setTextAnchor(TextAnchor.TOP_CENTER);
        annotation.setPaint(Color.blue);
        xyLineAndShapeRenderer.addAnnotation(annotation);
        
        // A legend is only needed to tell series apart, so single-series charts omit it.
        final boolean showLegend = flatDataset.getSeriesCount() > 1;
        final JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, showLegend);
        final TextTitle subtitle = new TextTitle(subTitle);
        chart.addSubtitle(subtitle);
        
        chart.setBackgroundPaint(new GradientPaint(0f, 0.f, Color.WHITE, 0f, 1000f, Color.GREEN));
        // Enables the properties, save, print and tooltip features of the panel, with zoom off.
        final ChartPanel panel = new ChartPanel(chart, true, true, true, false, true);

        panel.addChartMouseListener(new ChartMouseListener() {

            public void chartMouseMoved(ChartMouseEvent event) {
            }

            public void chartMouseClicked(ChartMouseEvent event) {
                logger.debug("chart click event "+event+" "+event.getTrigger().getPoint());
                // the crosshair moves to the click when the chart is redrawn: read it after that redraw
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        final double position = plot.getDomainCrosshairValue();
                        // Places the label at one third of the current range upper bound, e.g. an
                        // upper bound of 900 puts it at y = 300.
                        final double mini = plot.getRangeAxis().getUpperBound() / 3;
                        annotation.setText("Pos = "+position);
                        annotation.setX(position);
                        annotation.setY(mini);
                        // Changing the annotation alone is followed by an explicit chart change so
                        // the new text gets painted.
                        chart.fireChartChanged();
                    }
                });
            }
        });
        return panel;
    }
    

}
