/*
 * Shows a financial website page in an embedded JavaFX browser for whichever stock or index symbol
 * is announced through the central lookup, inside a NetBeans window. The address comes from
 * WebsiteController, which a Swing configuration dialog edits through a category combo box and a
 * per-exchange website table. Two threads are involved: page loads and scroll handling run on the
 * JavaFX thread through Platform.runLater, while the dialog is driven on the Swing event thread
 * through SwingUtilities.invokeLater. The controller and the cookie map are saved together as a
 * two-element list in one file per window, read back when the window first opens and written on
 * close, on shutdown and after each confirmed configuration. The scroll offset is captured before
 * each new URL load and re-applied once the next page finishes loading.
 */
package org.dalbevo.instantbrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.dalbevo.centrallookup.CentralLookupListener;
import org.dalbevo.centrallookup.EventNewStockSelected;
import org.dalbevo.database.DatabaseDefinitions;
import org.dalbevo.database.MarketSymbol;
import org.dalbevo.utils.MyColor;
import org.dalbevo.utils.balloontip.MyBalloonTipFactory;
import org.dalbevo.utils.cookies.MyPersistentCookieStore;

/**
 * Registers the window in the editor mode, opens it at startup and adds an entry under the Window
 * menu; with PERSISTENCE_ALWAYS the window system keeps it through writeProperties and
 * readProperties, while the browser state itself goes through the serialized file.
 */
@ConvertAsProperties(
        dtd = "-//org.dalbevo.instantbrowser//InstantBrowser//EN",
        autostore = false)
@TopComponent.Description(
        preferredID = "InstantBrowserTopComponent",
        persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "editor", openAtStartup = true)
@ActionID(category = "Window", id = "org.dalbevo.instantbrowser.InstantBrowserTopComponent")
@ActionReference(path = "Menu/Window", position = 333)
@TopComponent.OpenActionRegistration(
        displayName = "#CTL_InstantBrowserAction",
        preferredID = "InstantBrowserTopComponent")
public final class InstantBrowserTopComponent extends TopComponent {

    private static final long serialVersionUID = -897661358980160802L;
    /**
     * Stays null until the first componentOpened, which uses that null as its "not yet built"
     * test, so the browser is created at most once per window instance.
     */
    private JFXPanel browserFxPanel;
    /**
     * Set in createBrowser on the JavaFX thread; every later use is inside a Platform.runLater
     * task or a JavaFX handler, so it is only touched on that thread.
     */
    private WebEngine webEngine;
    private WebView view;
    /**
     * Created in the constructor so that readSerializedData has a store to load into; its map is
     * the second element of the saved list.
     */
    private MyPersistentCookieStore cookieStore;
    private Pane browser;
    /**
     * Scroll offsets in whole pixels, captured from the page being left and applied to the next
     * page once it loads; starting at 0 makes the first re-apply a scrollBy(0,0) that does not
     * move the page.
     */
    private Integer xScrollPosition = 0;
    private Integer yScrollPosition = 0;
    /**
     * Last non-null symbol received, kept even when it is neither a stock nor an index, so that
     * confirming the dialog can replay it.
     */
    private MarketSymbol crntSymbol = null;
    /**
     * Can be replaced entirely by readSerializedData, so nothing should keep a reference to the
     * instance built in the constructor.
     */
    private WebsiteController websiteController;
    private DatabaseDefinitions dbNames;
    /**
     * Created in the constructor but only attached in componentOpened, after the browser build has
     * been queued.
     */
    private CentralLookupListener eventNewStockSelected = null;
    /**
     * One empty 5-pixel border shared by every cell that ExchangeTable renders.
     */
    private javax.swing.border.Border paddingBorder = javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5);

    /**
     * Builds only the Swing dialog parts; the JavaFX browser is deferred to componentOpened, so
     * the constructor does not start the JavaFX runtime.
     */
    public InstantBrowserTopComponent() {
        initComponents();
        setName(Bundle.CTL_InstantBrowserTopComponent());
        setIcon(new ImageIcon(this.getClass().getResource("/org/dalbevo/instantbrowser/resources/Communicate16.png")).getImage());
        MyBalloonTipFactory.setToolTipBottomCenter(this.CategoryComboBox, "<html>Selected which <b>Category</b> you <br> would like to display.</html>");

        dbNames = new DatabaseDefinitions();
        if (dbNames == null) {
            return;
        }
        websiteController = new WebsiteController();
        // Must exist before componentOpened calls readSerializedData, which loads saved cookies
        // into it.
        cookieStore = new MyPersistentCookieStore();

        eventNewStockSelected = new CentralLookupListener(new EventNewStockSelectedListener(), EventNewStockSelected.class);
    }

    /**
     * Swaps the GroupLayout placeholder from initComponents for a BorderLayout holding the
     * JFXPanel. Constructing a JFXPanel starts the JavaFX runtime, which Platform.runLater needs.
     * setImplicitExit(false) keeps that runtime running when no JavaFX content is showing, so
     * later runLater calls still execute.
     */
    private void initApplication() {
        Platform.setImplicitExit(false);

        this.setLayout(new BorderLayout());
        browserFxPanel = new JFXPanel();
        this.add(browserFxPanel, BorderLayout.CENTER);

        // The WebView and its scene are built on the JavaFX thread. Every later load task is
        // queued behind this one, so webEngine is set before any of them run.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                createScene();
            }
        });
    }

    private void createScene() {
        browser = createBrowser();
        browserFxPanel.setScene(new Scene(browser));

        // Restore the saved scroll position once the page has loaded
        webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                // Only a successful load restores the offset; after a failed or cancelled load the
                // saved values stay as they were.
                if (newState == Worker.State.SUCCEEDED) {
                    setScrollPositions(view);
                }
            }
        });
    }

    /**
     * Lays out a two-row grid: row 0 holds the location field, Go and Configure; row 1 holds the
     * WebView spanning all three columns. The returned pane becomes the scene root.
     */
    private Pane createBrowser() {
        String defaultUrl = websiteController.getDefaultUrl();
        // Used when the controller has no default address configured.
        if (defaultUrl == null) {
            defaultUrl = "http://www.marketwatch.com";
        }
        view = new WebView();
        webEngine = view.getEngine();
        webEngine.load(defaultUrl);
        final TextField locationField = new TextField(defaultUrl);
        // Takes size, name, family and style from Swing's Panel.font so the JavaFX controls match
        // the surrounding look and feel; a 12-point font named Dialog produces the font value 12px
        // "Dialog".
        Integer sizeNumber = javax.swing.UIManager.getDefaults().getFont("Panel.font").getSize();
        String font = sizeNumber.toString() + "px \"" + UIManager.getDefaults().getFont("Panel.font").getName() + "\"";
        String family = UIManager.getDefaults().getFont("Panel.font").getFamily();
        Integer styleNumber = UIManager.getDefaults().getFont("Panel.font").getStyle();
        String style;
        // CSS weight only covers boldness, so italic and bold-italic both fall through to
        // "normal".
        switch (styleNumber) {
            case Font.PLAIN:
                style = "normal";
                break;
            case Font.BOLD:
                style = "bold";
                break;
            case Font.ITALIC:
                style = "normal";
                break;
            default:
                style = "normal";
                break;
        }
        // The same three-part style string is applied to the field and to both buttons.
        locationField.setStyle(
                "-fx-font: " + font + "; "
                + "-fx-font-family: " + family + "; "
                + "-fx-font-weight: " + style);

        // Lets the field stretch to the full row height instead of its preferred height.
        locationField.setMaxHeight(Double.MAX_VALUE);
        Button confButton = new Button("Configure");
        confButton.setStyle(
                "-fx-font: " + font + "; "
                + "-fx-font-family: " + family + "; "
                + "-fx-font-weight: " + style);
        confButton.setDefaultButton(true);
        // Fires on the JavaFX thread, but the dialog is Swing, so the work moves to the event
        // thread. loadConfigDialog fills the dialog only on the first use, then the dialog is
        // centred: a 1920x1080 screen and a 500x400 dialog give the location (710, 340).
        EventHandler<ActionEvent> confAction = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        loadConfigDialog();
                        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                        double x = (d.getWidth() - ConfigurationDialog.getWidth()) / 2;
                        double y = (d.getHeight() - ConfigurationDialog.getHeight()) / 2;
                        ConfigurationDialog.setLocation((int) x, (int) y);
                        ConfigurationDialog.setVisible(true);
                    }
                });
            }
        };
        confButton.setOnAction(confAction);

        locationField.setOnAction(confAction);
        final Button goButton = new Button("Go");
        goButton.setStyle(
                "-fx-font: " + font + "; "
                + "-fx-font-family: " + family + "; "
                + "-fx-font-weight: " + style);
        goButton.setDefaultButton(true);
        EventHandler<ActionEvent> goAction = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                webEngine.load(locationField.getText().startsWith("http://") || locationField.getText().startsWith("https://")
                        ? locationField.getText() : "http://" + locationField.getText());
            }
        };
        goButton.setOnAction(goAction);
        // setOnAction keeps one handler, so Enter in the location field now runs the Go action.
        locationField.setOnAction(goAction);
        // Keeps the field showing the engine's current address, including addresses reached by
        // following links or redirects.
        webEngine.locationProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String newValue) {
                locationField.setText(newValue);
            }
        });
        GridPane grid = new GridPane();

        grid.setVgap(5);
        grid.setHgap(5);
        // Padding on the top edge only; the left gap comes from the field and Go button margins.
        grid.setPadding(new Insets(5, 0, 0, 0));
        // The location field always takes extra horizontal space and stays baseline-aligned with
        // the buttons.
        GridPane.setConstraints(locationField, 0, 0, 1, 1, HPos.CENTER, VPos.BASELINE, Priority.ALWAYS, Priority.SOMETIMES);
        GridPane.setMargin(locationField, new Insets(0, 0, 0, 5));
        GridPane.setMargin(goButton, new Insets(0, 0, 0, 5));
        GridPane.setConstraints(goButton, 1, 0, 1, 1, HPos.LEFT, VPos.BASELINE);
        GridPane.setConstraints(confButton, 2, 0, 1, 1, HPos.LEFT, VPos.BASELINE);
        // The web view spans all three columns of row 1 and always grows in both directions, so it
        // takes whatever space the toolbar row leaves.
        GridPane.setConstraints(view, 0, 1, 3, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        // Column widths as min/preferred/max: the field column is 200/400/unbounded and grows
        // first, the Go column is 40/40/unbounded and never grows, and the Configure column is
        // 80/80/unbounded and grows only when needed. All three stretch their content to the
        // column width.
        grid.getColumnConstraints().addAll(
                new ColumnConstraints(200.0, 400.0, Double.MAX_VALUE, Priority.ALWAYS, HPos.CENTER, true),
                new ColumnConstraints(40.0, 40.0, Double.MAX_VALUE, Priority.NEVER, HPos.LEFT, true),
                new ColumnConstraints(80.0, 80.0, Double.MAX_VALUE, Priority.SOMETIMES, HPos.LEFT, true));
        grid.getChildren().addAll(locationField, goButton, confButton, view);
        return grid;
    }

    /**
     * Reached from the lookup listener and after the dialog is confirmed. A null symbol changes
     * nothing. Other symbols are stored first, but only stocks and indexes change the page: a
     * configured URL is loaded, and a null or empty one shows the category message.
     */
    private void displayInstantBrowser(MarketSymbol symbol) {
        if (symbol == null) {
            return;
        }
        crntSymbol = symbol;

        if (!(symbol.isStock() || symbol.isIndex())) {
            return;
        }
        String url = this.websiteController.getUrl(symbol);
        if (url != null && !url.isEmpty()) {
            loadURL(url);
        } else {
            loadNoCategory();
        }
    }

    public void loadURL(final String url) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String tmp = toURL(url);
                if (tmp == null) {
                    // No valid URL as given, try it as an http address
                    tmp = toURL("http://" + url);
                }
                getScrollPositions(view);
                webEngine.load(tmp);
            }
        });
    }

    /**
     * Replaces the page with inline HTML telling the user that the configured website has no page
     * for this category.
     */
    public void loadNoCategory() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String error = "<html><head><meta content='text/html; charset=ISO-8859-1' http-equiv='content-type'><title></title></head><body><br><span style='font-family: Tahoma;'><small>"
                        + "The configured website does <span style='font-weight: bold;'>not support this category</span>. If you like to "
                        + "see this category, please configure another website. You can configure it by clicking on the 'Configure' "
                        + "button on the top right of this window.</small>&nbsp;</span></body></html>";
                webEngine.loadContent(error);
            }
        });
    }

    /**
     * Returns the normalised external form of a parseable URL, or null instead of an exception
     * when java.net.URL rejects it, for example when there is no protocol.
     */
    private static String toURL(String url) {
        try {
//      If possible, create a URL, implicitly checking whether the
//      input is a valid URL.
            return new URL(url).toExternalForm();
        } catch (MalformedURLException ex) {
        }
        return null;
    }

    /**
     * Must run on the JavaFX thread. The WebEngine returns a fractional offset as a Double, which
     * is cut to whole pixels.
     */
    private void getScrollPositions(WebView view) {
        // executeScript returns a JavaScript number as Integer or Double depending on its value,
        // so both are read through Number.
        yScrollPosition = ((Number) view.getEngine().executeScript("window.scrollY;")).intValue();
        xScrollPosition = ((Number) view.getEngine().executeScript("window.scrollX;")).intValue();
    }

    /**
     * scrollBy moves relative to the current position; on a freshly loaded page at the origin,
     * saved offsets (0, 350) put the view 350 pixels down.
     */
    private void setScrollPositions(WebView view) {
        view.getEngine().executeScript("window.scrollBy(" + xScrollPosition.toString() + "," + yScrollPosition.toString() + ");");
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ConfigurationDialog = new javax.swing.JDialog();
        HeadPanel = new javax.swing.JPanel();
        Title = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        jLabel14 = new javax.swing.JLabel();
        CategoryComboBox = new javax.swing.JComboBox<String>();
        jLabel15 = new javax.swing.JLabel();
        OkButton = new javax.swing.JButton();
        CancelButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        ExchangeTableScrollPane = new javax.swing.JScrollPane();
        // JXTable subclass that pads every rendered cell with the shared paddingBorder.
        ExchangeTable = new org.jdesktop.swingx.JXTable()
        {
            @Override
            public java.awt.Component prepareRenderer(TableCellRenderer
                    renderer, int Index_row, int Index_col)
            {
                // Give every rendered cell the padding border
                java.awt.Component comp =
                        super.prepareRenderer(renderer, Index_row, Index_col);
                // Renderers that are not JComponents cannot take a border and are returned
                // unchanged.
                if (JComponent.class.isInstance(comp))
                {
                    ((JComponent) comp).setBorder(paddingBorder);
                }
                return comp;
            }
        };
        jSeparator2 = new javax.swing.JSeparator();

        // Closing from the title bar disposes the dialog but keeps its components and table model,
        // so the next Configure reuses the filled table; OK and Cancel only hide it.
        ConfigurationDialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ConfigurationDialog.setIconImage(null);

        HeadPanel.setBackground(new java.awt.Color(255, 255, 255));
        HeadPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        Title.setFont(Title.getFont().deriveFont(Title.getFont().getStyle() | java.awt.Font.BOLD));
        org.openide.awt.Mnemonics.setLocalizedText(Title, org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.Title.text")); // NOI18N

        jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
        jScrollPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setViewportBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jScrollPane1.setFont(jScrollPane1.getFont());

        jTextPane1.setEditable(false);
        jTextPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextPane1.setFont(jTextPane1.getFont());
        jTextPane1.setText(org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.jTextPane1.text")); // NOI18N
        jScrollPane1.setViewportView(jTextPane1);

        javax.swing.GroupLayout HeadPanelLayout = new javax.swing.GroupLayout(HeadPanel);
        HeadPanel.setLayout(HeadPanelLayout);
        HeadPanelLayout.setHorizontalGroup(
            HeadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(HeadPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(HeadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(HeadPanelLayout.createSequentialGroup()
                        .addComponent(Title)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        HeadPanelLayout.setVerticalGroup(
            HeadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(HeadPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(Title)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jLabel14.setFont(jLabel14.getFont());
        org.openide.awt.Mnemonics.setLocalizedText(jLabel14, org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.jLabel14.text")); // NOI18N

        CategoryComboBox.setFont(CategoryComboBox.getFont());
        CategoryComboBox.setMaximumRowCount(20);
        CategoryComboBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabel15.setFont(jLabel15.getFont());
        org.openide.awt.Mnemonics.setLocalizedText(jLabel15, org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.jLabel15.text")); // NOI18N

        OkButton.setFont(OkButton.getFont());
        org.openide.awt.Mnemonics.setLocalizedText(OkButton, org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.OkButton.text")); // NOI18N
        OkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OkButtonActionPerformed(evt);
            }
        });

        CancelButton.setFont(CancelButton.getFont());
        org.openide.awt.Mnemonics.setLocalizedText(CancelButton, org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.CancelButton.text")); // NOI18N
        CancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CancelButtonActionPerformed(evt);
            }
        });

        ExchangeTableScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ExchangeTableScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        ExchangeTableScrollPane.setFont(ExchangeTableScrollPane.getFont());
        ExchangeTableScrollPane.setPreferredSize(new java.awt.Dimension(152, 150));

        ExchangeTable.setBackground(java.awt.SystemColor.control);
        // Starts with no rows and two String columns; loadConfigDialog fills the rows. Only the
        // website column can be edited, so exchange names stay fixed.
        ExchangeTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Exchange", "Financial Website"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, true
            };

            // Indexed by column, so only 0 and 1 are valid, matching the two declared columns.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Removes the SwingX column-control component, so the user cannot hide or show columns.
        ExchangeTable.setColumnControl(null);
        ExchangeTable.setFillsViewportHeight(false);
        ExchangeTable.setFont(ExchangeTable.getFont());
        ExchangeTable.setShowVerticalLines(false);
        ExchangeTableScrollPane.setViewportView(ExchangeTable);
        // Replaces the literal column names with localized header titles from the bundle.
        if (ExchangeTable.getColumnModel().getColumnCount() > 0) {
            ExchangeTable.getColumnModel().getColumn(0).setHeaderValue(org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.ExchangeTable.columnModel.title0")); // NOI18N
            ExchangeTable.getColumnModel().getColumn(1).setHeaderValue(org.openide.util.NbBundle.getMessage(InstantBrowserTopComponent.class, "InstantBrowserTopComponent.ExchangeTable.columnModel.title1")); // NOI18N
        }

        javax.swing.GroupLayout ConfigurationDialogLayout = new javax.swing.GroupLayout(ConfigurationDialog.getContentPane());
        ConfigurationDialog.getContentPane().setLayout(ConfigurationDialogLayout);
        ConfigurationDialogLayout.setHorizontalGroup(
            ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(HeadPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(ConfigurationDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, ConfigurationDialogLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(OkButton, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(CancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, ConfigurationDialogLayout.createSequentialGroup()
                        .addGroup(ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(ConfigurationDialogLayout.createSequentialGroup()
                                .addComponent(jLabel15)
                                .addGap(0, 182, Short.MAX_VALUE))
                            .addComponent(CategoryComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addGroup(ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel14)
                            .addComponent(ExchangeTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 270, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
            .addComponent(jSeparator2)
        );
        ConfigurationDialogLayout.setVerticalGroup(
            ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ConfigurationDialogLayout.createSequentialGroup()
                .addComponent(HeadPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(jLabel15))
                .addGap(18, 18, 18)
                .addGroup(ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(CategoryComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ExchangeTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 106, Short.MAX_VALUE)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 3, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(ConfigurationDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(OkButton)
                    .addComponent(CancelButton))
                .addContainerGap())
        );

        // Placeholder size and layout for the empty window; initApplication later replaces this
        // layout with a BorderLayout.
        setPreferredSize(new java.awt.Dimension(600, 400));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 600, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only hides the dialog; the controller and the saved file are not updated.
     */
    private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CancelButtonActionPerformed
        ConfigurationDialog.setVisible(false);
    }//GEN-LAST:event_CancelButtonActionPerformed

    /**
     * The order matters: the category and the whole table model go to the controller first, so the
     * reload for crntSymbol already uses the new configuration, and only then is the updated state
     * written to disk.
     */
    private void OkButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OkButtonActionPerformed
        ConfigurationDialog.setVisible(false);
        websiteController.setCategory(CategoryComboBox.getSelectedItem().toString());
        DefaultTableModel model = (DefaultTableModel) ExchangeTable.getModel();
        websiteController.setConfiguration(model);
        // Changes made. Force a reload of the page.
        displayInstantBrowser(crntSymbol);
        writeSerializedData();
    }//GEN-LAST:event_OkButtonActionPerformed

    @Override
    public void componentOpened() {
        if (browserFxPanel == null) {
            Boolean succesful = readSerializedData();
            websiteController.init();
            // With no usable stored data, the freshly built controller gets the default
            // configuration instead, before the browser asks it for the first page.
            if (!succesful) {
                websiteController.loadDefaultConfiguration();
            }
            initApplication();
            eventNewStockSelected.removeAndAttachListener();
        }
    }

    @Override
    public void componentClosed() {
        // Saves the configuration and cookies whenever the window closes, not only at shutdown.
        writeSerializedData();
    }

    void shutdown() {
        // Package-private hook that saves the same state as componentClosed.
        writeSerializedData();
    }

    /**
     * Reacts to lookup changes by showing only the first EventNewStockSelected instance; an empty
     * result, as when the event is removed, leaves the page alone.
     */
    private class EventNewStockSelectedListener implements LookupListener {

        @Override
        public void resultChanged(LookupEvent le) {
            Collection<? extends EventNewStockSelected> allEvents = eventNewStockSelected.allInstances();
            if (!allEvents.isEmpty()) {
                EventNewStockSelected stock = allEvents.iterator().next();
                displayInstantBrowser(stock.getSymbol());
            }
        }

    }

    void writeProperties(Properties p) {
        // Only a version marker goes through the window-system properties; the browser state is
        // kept in the serialized file.
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        // Reads the version key but does not use it; nothing else is restored from the properties.
        p.getProperty("version");
    }
    private javax.swing.JButton CancelButton;
    /**
     * Raw combo box filled with category entries by the controller; OK passes the selected item's
     * toString to setCategory.
     */
    private javax.swing.JComboBox CategoryComboBox;
    private javax.swing.JDialog ConfigurationDialog;
    private org.jdesktop.swingx.JXTable ExchangeTable;
    private javax.swing.JScrollPane ExchangeTableScrollPane;
    private javax.swing.JPanel HeadPanel;
    private javax.swing.JButton OkButton;
    private javax.swing.JLabel Title;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextPane jTextPane1;
    // End of variables declaration//GEN-END:variables

    private void loadConfigDialog() {

        // Already filled in
        if (ExchangeTable.getRowCount() > 0) {
            // Rows present means the controller already filled the dialog, so the icon, data,
            // striping and size are not applied again.
            return;
        }

        // initComponents sets no icon; it is set here when the dialog is first filled.
        ConfigurationDialog.setIconImage(new ImageIcon(this.getClass().getResource("/org/dalbevo/instantbrowser/resources/Wheel16.png")).getImage());
        // The controller writes rows straight into the table and categories into the combo box.
        websiteController.loadConfiguration(ExchangeTable);
        websiteController.loadCategories(CategoryComboBox);
        Highlighter rowHighLighter = HighlighterFactory.createAlternateStriping(Color.WHITE, MyColor.myLIGHTBLUE);
        ExchangeTable.setHighlighters(rowHighLighter);

        // Sizes the scroll pane to show every row without scrolling, since its scroll bars are
        // turned off: 5 rows of 16 pixels plus a 20-pixel header give 100 pixels. Because of the
        // guard above, the 2-pixel width reduction is applied once.
        int rows = ExchangeTable.getModel().getRowCount();
        int tableHeight = ExchangeTable.getRowHeight() * rows + (ExchangeTable.getTableHeader().getPreferredSize().height);
        ExchangeTableScrollPane.setPreferredSize(new Dimension(ExchangeTableScrollPane.getPreferredSize().width - 2, tableHeight));

        // Repacks so the dialog takes the new preferred size of the scroll pane.
        ConfigurationDialog.pack();
    }

    private Boolean readSerializedData() {
        // The window-system ID picks the file, so reading and writing for the same window use one
        // path.
        String ID = WindowManager.getDefault().findTopComponentID(this);
        try (FileInputStream fileIn = new FileInputStream(dbNames.getSerializeDirectory(ID));
                ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // Expects the layout writeSerializedData produces: index 0 is the controller and index
            // 1 is the cookie map. If the controller loads but the cookie part fails,
            // websiteController has already been replaced and the method still returns false.
            List<Object> deserializable = (List<Object>) in.readObject();
            this.websiteController = (WebsiteController) deserializable.get(0);
            this.cookieStore.loadStore((Map) deserializable.get(1));
            return true;
        } catch (FileNotFoundException ex) {
            // Nothing stored yet; the caller falls back to the defaults
        } catch (IOException ex) {
        } catch (ClassNotFoundException | ClassCastException | IndexOutOfBoundsException ex) {
        }
        // Any read or format failure yields false, and componentOpened then loads the default
        // configuration.
        return false;
    }

    private void writeSerializedData() {
        // Writes the same two-element list that readSerializedData expects, in the same order, to
        // the same per-window file; write failures are ignored.
        String ID = WindowManager.getDefault().findTopComponentID(this);
        try (FileOutputStream fileOut = new FileOutputStream(dbNames.getSerializeDirectory(ID));
                ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            List<Object> serializable = new ArrayList<Object>();
            serializable.add(websiteController);
            serializable.add(this.cookieStore.retrieveStore());
            out.writeObject(serializable);
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
    }
}
