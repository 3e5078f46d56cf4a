/*
 * A wizard page that shows the calibration images as a wrapping grid of thumbnails. From it the
 * user can add, remove, mark as default or recalibrate an image, and the selected image's
 * calibration state decides the next page. getView calls reload, which fills ImageListModel at
 * once with ids and labels from CalibrationUtil, then loads each thumbnail and calibrated flag on
 * a SwingWorker and hands every result to the event thread. reset derives the enabled state and
 * name of the actions from the current selection. The context menu reuses the same actions, and
 * property change listeners keep its items in step with them.
 */
package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.util.UIResources;
import com.ixsano.standalone.ui.view.wizard.StageWizard;
import com.ixsano.standalone.ui.view.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.sanselan.Sanselan;

public class ChoosePosImageView extends WizardPage
{
 
	/**
	 * Shared by the JList, the background loader's event-thread callbacks and the actions, which
	 * all look up rows by the list's selected index.
	 */
	private final ImageListModel model = new ImageListModel();
	private JList m_list;
	
	private static final Log logger = LogFactory.getLog(ChoosePosImageView.class);

	/**
	 * Created in createButtonPanel during createContainer and null until then; reset and the
	 * context menu listeners read them.
	 */
	private Action recalibrateAction;
	private Action removeAction;
	private Action defaultAction;

	/**
	 * Built once in the constructor; getView returns this same container each time after
	 * refreshing its contents.
	 */
	private final Container view;
	private final JPopupMenu contextMenu = new JPopupMenu();

	public ChoosePosImageView(StageWizard wizard)
	{

		super(wizard);

		// create main panel
		
		view = createContainer();
		// Nothing is selected yet, so NEXT starts disabled; the list selection listener enables it
		// once a cell is chosen.
		getButtonAction(WizardButtonType.NEXT).setEnabled(false);
		// Must run after createContainer, because it attaches listeners to defaultAction and
		// recalibrateAction, which createButtonPanel assigns.
		buildPopUpMenu();
	
	}

	/**
	 * id and label are fixed at construction, while the thumbnail and calibrated flag arrive later
	 * through setInfo. Until then they are null and false, so a fresh row renders with the
	 * uncalibrated frame and no picture.
	 */
	static class ImageModel
	{

		ImageModel(String id, String label)
		{
			super();
			this.id = id;
			this.label = label;
		}

		private final String label;
		private final String id;
		private Image quicklookImage;
		private boolean calibrated;

		public String getId()
		{
			return id;
		}

		public String getLabel()
		{
			return label;
		}

		public Image getQuicklookImage()
		{
			return quicklookImage;
		}

		public boolean isCalibrated()
		{
			return calibrated;
		}

		void setInfo(Image quicklookImage, boolean calibrated)
		{
			this.quicklookImage = quicklookImage;
			this.calibrated = calibrated;
		}

	}

	/**
	 * Changed only by a whole-list reload or a one-row setInfo; both fire list events, and Swing
	 * expects those on the event thread.
	 */
	static class ImageListModel extends AbstractListModel
	{

		private final ArrayList<ImageModel> list = new ArrayList<ImageModel>();

		public ImageModel getElementAt(int index)
		{
			return list.get(index);
		}

		public int getSize()
		{
			return list.size();
		}

		public void setInfo(int index, Image quicklookImage, boolean calibrated)
		{
			list.get(index).setInfo(quicklookImage, calibrated);
			fireContentsChanged(this, index, index);
		}

		public void reload(List<ImageModel> imageModelList)
		{
			// The old size is taken before clearing so the removal event covers the old rows. With
			// 3 old and 5 new rows this fires removed 0..2, then added 0..4. The guards skip an
			// event whose end index would be -1 for an empty list.
			final int oldsize = list.size();
			list.clear();
			list.addAll(imageModelList);
		
			if (oldsize > 0)
				fireIntervalRemoved(this, 0, oldsize - 1);
			if (!imageModelList.isEmpty())
				fireIntervalAdded(this, 0, imageModelList.size() - 1);

		}
			
	}

	/**
	 * The list contents change synchronously, so the grid shows labels and frames at once;
	 * thumbnails and calibration flags fill in row by row afterwards.
	 */
	void reload()
	{
		
		final List<ImageModel> imageModelList = new ArrayList<ImageModel>();
		// getImageList fills the list passed in rather than returning one.
		CalibrationUtil.getImageList(imageModelList);
		model.reload(imageModelList);
		
		// load quicklook images and calibration state in the background, the model is updated on the event thread
		new SwingWorker<Void, Image>()
		{
			protected Void doInBackground() throws Exception
			{

				for (int i = 0; i < imageModelList.size(); i++)
				{
					// The ImageModel instance is captured instead of the index, so the callback
					// can find its row even if rows moved.
					final ImageModel imageModel = imageModelList.get(i);
					
					String strImageId = imageModel.getId();
					final BufferedImage image = CalibrationUtil.getQuickLoadImage(strImageId);
					final boolean bCalibrated = CalibrationUtil.isImageCalibrated(strImageId);
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							// not shown any more when the list was reloaded meanwhile
							int index = model.list.indexOf(imageModel);
							if (index >= 0)
								model.setInfo(index, image, bCalibrated);
						}
					});
				}
				return null;
			}

			@Override
			protected void done()
			{
				// get() rethrows any failure from doInBackground, so errors surface in this log.
				// reset then runs in every case, so the actions reflect the calibrated flags now
				// known.
				try {
					get();
				} catch (Exception e) {
					logger.error("Error while loading the quick look images: " + e);
				}
				reset();
			}
		}.execute();

	}


	@Override
	protected Container createContainer()
	{
		m_list = new JList(model);
		// A visible row count of 0 with HORIZONTAL_WRAP lets the list fit as many 128x144 cells
		// per row as the viewport width allows.
		m_list.setVisibleRowCount(0);
		m_list.setFixedCellWidth(128);
		m_list.setFixedCellHeight(144);
		m_list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		DefaultListCellRenderer renderer = new DefaultListCellRenderer()
		{

			// One renderer instance serves every cell. Each call stores that cell's thumbnail and
			// label in fields, which the following paint call reads.
			public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				ImageModel imageModel = (ImageModel) value;

				setToolTipText(imageModel.getLabel());
				// The text is cleared so the default label painting stays empty; the label is
				// drawn by paint under the thumbnail instead.
				setText(null);
				// only non-calibrated images get a frame
				Border border;
				
				if (imageModel.isCalibrated())
					border = null;
				else
					border = UIResources.getBorder(1);

				this.m_Image = imageModel.quicklookImage;
				this.label = imageModel.getLabel();
				setBorder(border);
				return this;
			}

			private Image m_Image;
			private String label ;


			@Override
			public void paint(Graphics g)
			{
				super.paint(g);

				if (m_Image != null)
				{
					// The thumbnail is inset by 14 pixels, and the label baseline sits 25 pixels
					// below the thumbnail's height: a 100-pixel-high thumbnail puts the text at
					// y=125. The border is painted last so it lies on top of the image.
					g.drawImage(m_Image, 14, 14, this);
					g.drawChars(label.toCharArray(), 0, label.length(), 0, m_Image.getHeight(null) + 25);
				}

				paintBorder(g);

			}
		};

		renderer.setVerticalTextPosition(SwingConstants.BOTTOM);

		m_list.setCellRenderer(renderer);

		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane imageListScrollPane = new JScrollPane(m_list);
		panel.add(imageListScrollPane, BorderLayout.CENTER);

		panel.add(createButtonPanel(), BorderLayout.EAST);

		m_list.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseReleased(MouseEvent event)
			{
				// For a non-left button, the cell under the pointer is selected first, so the
				// context menu and its actions apply to the clicked cell.
				if(event.getButton() != MouseEvent.BUTTON1)
				{
					
					m_list.setSelectedIndex(m_list.getUI().locationToIndex(m_list, event.getPoint()));
					
				}
				int index = m_list.getSelectedIndex();
				if(index > -1)
					{
					List<ImageModel> imageModelList = new ArrayList<ImageModel>();
					CalibrationUtil.getImageList(imageModelList);
					// The id comes from a fresh CalibrationUtil list at the same index, which
					// relies on it listing images in the same order as the model.
					String strImageId= imageModelList.get(index).getId();
					if (CalibrationUtil.isImageCalibrated(strImageId))
						recalibrateAction.setEnabled(true);
					else
						recalibrateAction.setEnabled(false);
	
					// reset runs before the popup is shown so the menu items already match the
					// current selection.
					reset();
						if (contextMenu.isPopupTrigger(event) && contextMenu.getSubElements().length > 0)
							contextMenu.show(event.getComponent(), event.getX(), event.getY());
					
						// The calibration page receives the selected id on every release, so it
						// already has the id when NEXT later routes there.
						getWizard().getWizardPage(StageWizard.WizardPageName.IMAGE_CALIBRATION).addWizardParameter("imageId", ""+ strImageId);
					
					// The page changes on a left double click only when the point lies inside the
					// selected cell's bounds, because a click on empty space can still leave a
					// cell selected.
					if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2)
					{
						
						Rectangle r = m_list.getUI().getCellBounds(m_list, index, index);
						logger.debug(m_list.getUI().getCellBounds(m_list, index, index));
						logger.debug(event.getPoint());
							if(r.contains(event.getPoint()))
							getWizard().show(nextPage());
						
					}

				}
			}
			
		});
		m_list.addListSelectionListener(new ListSelectionListener()
		{

			// NEXT follows the selection: for example, an index of -1 after a reload empties the
			// selection disables it.
			public void valueChanged(ListSelectionEvent e)
			{
				int index = m_list.getSelectedIndex();
				logger.info("chosen image index: " + index);
				boolean nextButtonEnabled = true;
				if (index < 0)
					nextButtonEnabled = false;

			
				getButtonAction(WizardButtonType.NEXT).setEnabled(nextButtonEnabled);

			}
		});

		return panel;
	}

	/**
	 * Walks the tree depth first and sets each child's descendants before the child itself.
	 */
	static void setRecursivelyEnable(Container container, boolean enable)
	{
		for (int i = 0; i < container.getComponentCount(); i++)
		{
			Component component = container.getComponent(i);
			if (component instanceof Container)
				setRecursivelyEnable((Container) component, enable);
			component.setEnabled(enable);
		}
	}

	private Container createButtonPanel()
	{

		  Action addAction;
		  
		   // Stores the selected image as the default, then reset renames the action to "Default
		   // image" and disables it for that selection.
		   defaultAction = new AbstractAction("Use as default")
		   {
			   
			private static final long serialVersionUID = 1L;

		      public void actionPerformed(ActionEvent e)
		      {
		          int  nIndex = m_list.getSelectedIndex();
					
					// obter modelo
					ImageModel imageModel=  model.getElementAt(nIndex);
					String strImageId = imageModel.getId();
					CalibrationUtil.setDefaultImage(strImageId);
   
					reset();
		      }
		  };
		  defaultAction.setEnabled(false);	  
		  // create actions
		   addAction = new AbstractAction("Add ...")
		  {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
		    {
		      // ask for file model
			   boolean bOk=true; // flag to check if image is valid
			   // A throwaway JFrame serves as the owner. The dialog is modal, so the next lines
			   // run after the user has closed it.
			   FileDialog fileChooser = new java.awt.FileDialog(new JFrame (), "", FileDialog.LOAD);
				fileChooser.setTitle("Open");	 
				
				fileChooser.setVisible(true);
				fileChooser.getOwner().dispose(); // the hidden frame made as owner, with its dialog
				
				// On cancel both parts are null, and string concatenation turns them into
				// "nullnull", which the check below filters out.
				String strPath = fileChooser.getDirectory()+fileChooser.getFile();
				logger.debug("Path: "+strPath);
				getView().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				BufferedImage image = null;
					 try {
						if (strPath != null && !"null".equals(strPath) && !"nullnull".equals(strPath) && !"".equals(strPath.trim())) {
							// Files ending in ".tif" are read with Sanselan and all others with
							// ImageIO. The image is stored under its file name, then reload shows
							// it.
							if(strPath.endsWith(".tif"))
								image = Sanselan.getBufferedImage(new File(strPath));
							else
								image = ImageIO.read(new File(strPath));
							CalibrationUtil.addImage(image, fileChooser.getFile());
							reload();
							
						}
					} catch (Exception e1) {
						logger.error("Error while load image: "+ e1);
						bOk = false;
					}finally{
						getView().setCursor(Cursor.getDefaultCursor());
					}
			
					// Only an exception shows the error dialog; a cancelled dialog leaves bOk true
					// and does nothing.
					if (!bOk) {
						JDialog owner = getWizard().getDialog();
							JOptionPane.showMessageDialog(
									owner,
									"Please check the input file (file type...)",
									"Error while attempting to add the image",
									JOptionPane.ERROR_MESSAGE);
						
					}
			
		      
		    }
		  };

		  removeAction = new AbstractAction("Remove")
		  { 
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				boolean bOk=true;
				int  nIndex = m_list.getSelectedIndex();
				
				// obter modelo
				ImageModel imageModel=  model.getElementAt(nIndex);
				String strImageId = imageModel.getId();
	
				// The list is reloaded only when removeImage reports success.
				bOk = CalibrationUtil.removeImage(strImageId);
				
				if (bOk)
					reload();
			}
		  };
		 
		  recalibrateAction = new AbstractAction("Calibrate again")
		  { 
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				List<ImageModel> imageModelList = new ArrayList<ImageModel>();
				CalibrationUtil.getImageList(imageModelList);
				// Like the mouse handler, this reads the id by index from a fresh CalibrationUtil
				// list, relying on the same ordering as the model.
				String imageId= imageModelList.get(m_list.getSelectedIndex()).getId();
				getWizard().getWizardPage(StageWizard.WizardPageName.IMAGE_CALIBRATION).addWizardParameter("imageId",""+imageId);
				getWizard().show(StageWizard.WizardPageName.IMAGE_CALIBRATION);
			}
		  };
		  recalibrateAction.setEnabled(false);
		 
		  // create button panel
		  JPanel panel = new JPanel(null); // don't place components
		  GroupLayout layout = new GroupLayout(panel);
		  panel.setLayout(layout);
		  layout.setAutoCreateGaps(true); // suggested padding
		  layout.setAutoCreateContainerGaps(true); // space on the edges
		   
		  // the buttons
		  JButton defaultButton = new JButton(defaultAction);
		  JButton addButton = new JButton(addAction);
		  JButton removeButton = new JButton(removeAction);
		  JButton recalibrateButton = new JButton(recalibrateAction);
		   		  
		  // horizontal layout
		  GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		  hGroup.addGroup(layout.createParallelGroup().
		      addComponent(defaultButton).addComponent(addButton).
		      addComponent(removeButton).addComponent(recalibrateButton));
		    
		  layout.setHorizontalGroup(hGroup);
		   
		  // vertical layout
		  GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		  vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
		      addComponent(defaultButton));
		  vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
			      addComponent(addButton));
		  vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
			      addComponent(removeButton));
		  vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
			      addComponent(recalibrateButton));
		  layout.setVerticalGroup(vGroup);
		   
		  return panel;
	
	}


	@Override
	protected final StageWizard.WizardPageName nextPage()
	{
		// obtain index from list

		int index = m_list.getSelectedIndex();

		// With no selection the method returns null.
		if (index >= 0)
		{
			// clear wizard parameters to show the right step
			getWizard().getWizardPage(StageWizard.WizardPageName.STAGE_CONTROL).addWizardParameter("image", null);
			getWizard().getWizardPage(StageWizard.WizardPageName.IMAGE_CALIBRATION).addWizardParameter("image", null);

			ImageModel imageModel = model.getElementAt(index);
			// check if it is calibrated
			boolean calibrated = imageModel.isCalibrated();
			
			if (calibrated)
			{
				// Calibrated images go straight to stage control with their id. Uncalibrated ones
				// go to calibration, whose imageId the mouse handler or recalibrate action already
				// set.
				getWizard().getWizardPage(StageWizard.WizardPageName.STAGE_CONTROL).addWizardParameter("imageId",
						imageModel.getId());
				
				return StageWizard.WizardPageName.STAGE_CONTROL;
			} else
			{
				return StageWizard.WizardPageName.IMAGE_CALIBRATION;

			}
		}
		return null;
	}

	@Override
	protected String getNextPageName()
	{
		return "Choose";
	}

	@Override
	protected String getPreviousPageName()
	{
		return null;
	}

	@Override
	protected StageWizard.WizardPageName previousPage()
	{

		return null; // we have no previous page
	}

	@Override
	public Container getView()
	{
		// Every request for the view reloads from CalibrationUtil, so returning to this page shows
		// the current images.
		reload();
		return view;
	}

	@Override
	public void reset()
	{
		// With no selection, getElementAt(-1) throws from the ArrayList. The catch leaves
		// selectedImage null, so all three actions end up disabled.
		int selectedIndex = m_list.getSelectedIndex();
		ImageModel selectedImage = null;
		try {
			selectedImage = model.getElementAt(selectedIndex);
		} catch (Exception e) {}
		recalibrateAction.setEnabled(selectedIndex > -1 && selectedImage != null && selectedImage.isCalibrated());
		removeAction.setEnabled(selectedIndex > -1);
		// "Use as default" is enabled only when the selected image is not already the default;
		// otherwise the action is renamed "Default image".
		defaultAction.setEnabled(selectedIndex > -1  && selectedImage != null && !selectedImage.getId().equals(CalibrationUtil.getDefaultImage()));
		if (selectedImage != null && selectedImage.getId().equals(CalibrationUtil.getDefaultImage()))
			defaultAction.putValue(Action.NAME, "Default image");
		else
			defaultAction.putValue(Action.NAME, "Use as default");

	
	}
	
	private void  buildPopUpMenu(){
        // This item shares the wizard's NEXT action, so it is enabled and disabled together with
        // the NEXT button.
        contextMenu.add(new JMenuItem(getButtonAction(WizardButtonType.NEXT)));
        
        // The check box is checked whenever defaultAction is disabled. Its own mouse listeners are
        // copied now so they can be detached while disabled and restored when it is enabled again.
        JCheckBoxMenuItem defaultItem = new   JCheckBoxMenuItem(this.defaultAction);
        contextMenu.add(defaultItem);
        final List<MouseListener> listeners = new ArrayList<MouseListener>();
        for (MouseListener l : defaultItem.getMouseListeners()){
        	listeners.add(l);
        }
        
        this.defaultAction.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent arg0) {
				defaultItem.setSelected(!defaultAction.isEnabled());
				if(defaultAction.isEnabled()){
					for (MouseListener l : listeners){
			        	// Removing before adding keeps each listener attached exactly once, even
			        	// when a property changes repeatedly while enabled.
			        	defaultItem.removeMouseListener(l); // not twice when the action changes while enabled
			        	defaultItem.addMouseListener(l);
			        }
				}else{
			        for (MouseListener l : defaultItem.getMouseListeners()){
			        	defaultItem.removeMouseListener(l);
			        }
				}

				
			}
		});
		contextMenu.add(new JMenuItem(this.removeAction));
		
		// The recalibrate item is appended when the action becomes enabled, and the last menu item
		// is removed when it is disabled, so this relies on that item being last.
		this.recalibrateAction.addPropertyChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent arg0) {
				if (recalibrateAction.isEnabled())
					contextMenu.add(new JMenuItem(recalibrateAction));
				else
					contextMenu.remove(contextMenu.getSubElements().length -1);
				
			}
		});
		
	}
}
