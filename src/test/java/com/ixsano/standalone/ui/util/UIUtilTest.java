/*
 * Unit tests for Swing helpers: wrapping a message to a pixel width, visitor dispatch across a
 * nested component tree, a panel that shows one tab at a time, and a group whose action toggles
 * its members' visibility. Each test builds its components directly.
 */
package com.ixsano.standalone.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.locale.BorderTitleText;
import com.ixsano.standalone.ui.visitors.UIVisitor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

public class UIUtilTest {

	@Test
	public void formatMessageWrapsToWidth() {
		JTextArea area = new JTextArea();
		String text = "the spectrometer could not reach the requested position because the limit switch was hit"
				+ " " + "averyveryveryveryveryveryveryverylongwordwithoutanyspace";
		// Width is measured in pixels with the area's font metrics. The word with no space is much
		// wider than 120, so it must be split too for every line to pass the check below.
		String wrapped = MessageFormatter.formatMessage(text, area, 120);
		String[] lines = wrapped.split("\n");
		assertTrue(lines.length > 2);
		for (String line : lines) {
			assertTrue(line, area.getFontMetrics(area.getFont()).stringWidth(line) <= 120);
		}
		// Removing newlines and spaces from both sides shows that wrapping only adds breaks or
		// drops spaces, and never loses or reorders a character.
		assertEquals(text.replace(" ", ""), wrapped.replace("\n", "").replace(" ", ""));
		// Null gives an empty string, and a short text on a plain panel comes back unchanged.
		assertEquals("", MessageFormatter.formatMessage(null, area, 120));
		assertEquals("short", MessageFormatter.formatMessage("short", new JPanel(), 350));
	}

	@Test
	public void decorateDispatchesEachKindInNestedTree() {
		final List<String> visits = new ArrayList<String>();
		UIVisitor recorder = new UIVisitor() {
			public void visitTextField(JTextField c) { visits.add("text"); }
			public void visitComboBox(JComboBox c) { visits.add("combo"); }
			public void visitButton(AbstractButton c) { visits.add("button"); }
			public void visitSpinner(JSpinner c) { visits.add("spinner"); }
			public void visitLabel(JLabel c) { visits.add("label"); }
			public void visitTable(JTable c) { visits.add("table"); }
			public void visitBorderTitleText(BorderTitleText c) { visits.add("border"); }
			public void visitTaskPane(JXTaskPane c) { visits.add("taskpane"); }
			public void visitComponent(JComponent c) { visits.add("component"); }
		};
		JPanel root = new JPanel();
		JPanel inner = new JPanel();
		JXTaskPane taskPane = new JXTaskPane();
		root.add(inner);
		inner.add(new JTextField());
		inner.add(new JComboBox<String>());
		inner.add(new JSpinner());
		inner.add(new JTable());
		inner.add(new BorderTitleText(new TitledBorder("t")));
		root.add(taskPane);
		taskPane.add(new JLabel("l"));
		taskPane.add(new JButton("b"));
		// The same recorder is given for both visitor arguments, and each kind of leaf, whether in
		// the inner panel or the task pane, must then be recorded exactly twice.
		UIDecorator.decorate(root, recorder, recorder);
		// Plain components get only a lower bound, unlike the exact counts for the other kinds.
		assertTrue(visits.stream().filter("component"::equals).count() >= 2);
		for (String kind : Arrays.asList("text", "combo", "spinner", "table", "border", "taskpane",
				"label", "button")) {
			assertEquals(kind, 2, visits.stream().filter(kind::equals).count());
		}
	}

	@Test
	public void tabPanelShowsOneTabAtATime() {
		TabPanel tabs = new TabPanel();
		JPanel a = new JPanel();
		JPanel b = new JPanel();
		tabs.addTab(a);
		tabs.addTab(b);
		// The first tab added is the one shown until showTab picks another.
		assertSame(a, tabs.getTabComponent());
		tabs.showTab(b);
		assertSame(b, tabs.getTabComponent());
		assertFalse(a.isVisible());
		// The shown tab sits at index 1 among the panel's children.
		assertEquals(1, Arrays.asList(tabs.getComponents()).indexOf(tabs.getTabComponent()));
	}

	@Test
	public void visibleGroupTogglesItsComponents() {
		VisibleGroup group = new VisibleGroup();
		JLabel label = new JLabel();
		JTextField field = new JTextField();
		group.add(label);
		group.add(field);
		final List<Object> events = new ArrayList<Object>();
		group.addPropertyListener(VisibleGroup.VISIBLE, e -> events.add(e.getValue()));
		Action action = group.createVisibleAction(null, "show", null, "hide");
		// Once in the group and with the action created, the members stay hidden until the action
		// first runs.
		assertFalse(label.isVisible() || field.isVisible());
		action.actionPerformed(new ActionEvent(this, 0, null));
		assertTrue(label.isVisible() && field.isVisible());
		assertEquals("hide", action.getValue(Action.NAME));
		// A name set by hand after a toggle is kept: the next run hides the members and does not
		// put back "show".
		action.putValue(Action.NAME, "relatively");
		action.actionPerformed(new ActionEvent(this, 0, null));
		assertFalse(label.isVisible() || field.isVisible());
		assertEquals("relatively", action.getValue(Action.NAME));
		// The VISIBLE listener gets the new state once per toggle, first true and then false.
		assertEquals(Arrays.asList(Boolean.TRUE, Boolean.FALSE), events);
	}
}
