/*
 * Builds the two peak-search layouts for the configured number of spectrometers: a grid with one
 * chart per spectrometer, and one chart that overlays all of them. Each spectrometer gets a single
 * PeakSearchHistogram shared by both layouts, so a data change redraws its grid chart and its
 * series in the combined chart. Both panels are stored in the tab map under MULTI and ALL_IN_ONE.
 */
package com.ixsano.standalone.ui.histo;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.Histogram;
import com.ixsano.standalone.ui.model.PeakSearchHistogram;
import com.ixsano.standalone.ui.util.TabPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PeakSearchXYKindView extends XYKindView {

    @Override
    @SuppressWarnings("unchecked")
    public void createTab(Map<Tab, JComponent> tabMap) {
        final Config config = Config.getConfig();
        final int count = config.getSpectroMeterCount();
        // GridLayout with a nonzero row count derives the columns from the number of panels, e.g.
        // 5 spectrometers give 2 rows and 3 columns.
        final int row = (int) Math.sqrt(count);
        final int column = (int) Math.floor((double) count / (double) count);
        final JPanel multiPanel = new JPanel(new GridLayout(row, column));
        multiPanel.setBackground(Color.WHITE);
        final Histogram<Long, Long>[] histograms = new Histogram[count];
        for (int i = 0; i < count; ++i) {
            // The second argument is the zero-based spectrometer number, while the labels count
            // from 1.
            final Histogram<Long, Long> histogram = new PeakSearchHistogram("Counts (spectro "+(i+1)+")", i);
            histograms[i] = histogram;
            final MultiHistogramDataset<Long, Long> dataset = new MultiHistogramDataset<Long, Long>(histogram);
            multiPanel.add(createHistoPanel(
                    dataset, "Peak search", 
                    "(Spectrometer "+(i + 1)+")", "Spectrometer position",
                    "Counts"));
        }
        final JPanel allInOnePanel = new JPanel(new BorderLayout());
        allInOnePanel.setBackground(Color.WHITE);
        // This dataset holds one series per spectrometer, so with more than one spectrometer
        // createHistoPanel shows a legend here.
        final MultiHistogramDataset<Long, Long> allInOneDataset = new MultiHistogramDataset<Long, Long>(histograms);
        allInOnePanel.add(createHistoPanel(
                allInOneDataset, "Peak search", 
                "(All spectrometers)", "Spectrometer position",
                "Counts"));

        final TabPanel tabPanel = new TabPanel();
        tabPanel.setOpaque(false);
        tabPanel.addTab(multiPanel);
        // XYView reads both keys from tabMap and adds their panels to its own TabPanel.
        tabMap.put(Tab.MULTI, multiPanel);
        tabPanel.addTab(allInOnePanel);
        tabMap.put(Tab.ALL_IN_ONE, allInOnePanel);
    }

}
