/*
 * A Swing chat window for a LAN messenger. It reads its settings into the static fields of
 * ConstGau, starts the receiver threads and turns typed input into short text payloads that
 * UtilGau sends to a comma-separated address list or broadcasts. Every line shown in the window
 * goes through msgTxt, which appends HTML to the shared ConstGau.htmlMsg buffer, trims it, redraws
 * the editor pane and may play a sound or raise the window. File sends and saves are queued in
 * ConstGau.send_list and ConstGau.save_list and handed to one FileSendGau or FileSaveGau thread at
 * a time. The settings dialogs edit ConstGau in place and save it with UtilGau.fileWrite. The
 * static helpers dereference the static frame, so main must have built the window before they run.
 */
package ralmedor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.DefaultEditorKit;

/**
 * The single application window, also registered as the drop listener for the message view. Most
 * helpers are static and reach the window through the static frame field rather than this.
 */
public class PacketGau extends JFrame implements DropTargetListener {

  /**
   * Icon paths are relative to the working directory and are built with File.separator, so they
   * only resolve when the program is started from the folder that holds the icon directory.
   */
  private static final String imgWelcome = "icon" + File.separator + "gauwelcome.png";
  private static final String imgGau = "icon" + File.separator + "gau.gif";
  private static final String imgGau_r = "icon" + File.separator + "gau_r.gif";
  private static final String imgDialog = "icon" + File.separator + "dialog.gif";
  private static final String imgDialog_p = "icon" + File.separator + "dialog_p.gif";
  private static final String imgSend = "icon" + File.separator + "send.gif";
  private static final String imgSend_p = "icon" + File.separator + "send_p.gif";
  private static final String imgRusu = "icon" + File.separator + "rusu.gif";
  private static final String imgRusu_p = "icon" + File.separator + "rusu_p.gif";
  private static final String imgAddr = "icon" + File.separator + "addr.gif";
  private static final String imgAddr_p = "icon" + File.separator + "addr_p.gif";
  private static final String imgKidou = "icon" + File.separator + "kidou.gif";
  private static final String imgKidou_p = "icon" + File.separator + "kidou_p.gif";
  private static final String imgRireki = "icon" + File.separator + "rireki.gif";
  private static final String imgRireki_p = "icon" + File.separator + "rireki_p.gif";
  private static final String imgSound = "icon" + File.separator + "sound.gif";
  private static final String imgInfo = "icon" + File.separator + "info.gif";

  private static final String VER = "2.0.02";
  /**
   * Holds twenty-seven digits, read by chg_color as nine three-digit decimal fields: frame
   * background RGB, then button background RGB, then message view and text field background RGB.
   * set_color writes ConstGau.co back in the same layout.
   */
  private static final String defColor = "221221252221221252250255250";
  private static final String helpfilenm = "GauHelp.html";
  private static final String verfilenm = "GauVer.html";

  /**
   * Character length of ConstGau.htmlMsg above which msgTxt drops the oldest line before
   * redrawing.
   */
  private static final short view_len = 5000;

  /**
   * Assigned in main only after the constructor returns, so it is still null while initGau runs.
   * msgTxt, chg_color, set_color and file_send dereference it, which is why none of them are
   * called during construction.
   */
  static PacketGau frame;
  private JPanel contentPane;
  private JEditorPane epMsgView;
  /**
   * Package-visible because static code such as msgTxt and file_send reads these fields through
   * frame.
   */
  JTextField tfMessage;
  JTextField tfAddress;
  private JButton btnSend;
  private JButton btnAddress;
  private JButton btnDialog;
  private JButton btnRusu;
  private JButton btnKidou;
  private JButton btnRireki;
  private JPopupMenu popMenu;
  /**
   * Static because the static popMenu helper attaches this same cut/copy/paste menu to the input
   * fields and to the text area of the multi-line send dialog.
   */
  private static JPopupMenu popPast;

  /**
   * Filled from the os.name property in initGau. Its lowercase form is searched for "windows",
   * "linux" and "mac" to choose fonts, skins, the key that sends and the save chooser.
   */
  private static String OS = "";
  /**
   * Volatile so that a write from another thread is seen here. file_send and file_save only start
   * a new worker while the matching field is null.
   */
  public static volatile FileSendGau fileSendGau;
  public static volatile FileSaveGau fileSaveGau;
  private static SoundGau soundGau;
  /**
   * True while a modal dialog is open. msgTxt reads it so that an incoming message neither raises
   * the window nor takes the focus away from the dialog.
   */
  private static boolean dialogFlg = false;
  /**
   * True while the frame shows the new-message icon and title set by msgTxt. processWindowEvent
   * restores the normal icon and title and clears it when the window is next activated.
   */
  private static boolean iconFlg = false;
  /**
   * Set when java.version begins with "1.5". msgTxt then pauses 100 ms before moving the caret.
   */
  private static boolean jvmFlg = false;

  /**
   * Any exception from initGau prints a message and ends the process with status -1, so no
   * half-built window is ever returned.
   */
  public PacketGau() {
    try {
      initGau();
    } catch(Exception e) {
      System.err.println("IP GAU Init Error" + e);
      System.exit(-1);
    }
  }

  /**
   * Startup runs in a fixed order: build the window, size and centre it, apply the skin and the
   * saved colours, show it, print the greeting, then start the receiver threads, load the sound
   * and send the startup broadcast.
   */
  public static void main(String[] args) {
    try {
      frame = new PacketGau();
      frame.setSize(new Dimension(400, 300));
      frame.setResizable(false);
      frame.setIconImage( new ImageIcon(imgGau).getImage() );
      frame.setTitle("IP GAU");
      // Centring example: on a 1280x800 screen the 400x300 window is placed at ((1280-400)/2,
      // (800-300)/2) = (440, 250). A window larger than the screen is first clamped to the screen
      // size, which gives an offset of 0 on that axis.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension winSize  = frame.getSize();
      if (winSize.height > screenSize.height) {
        winSize.height = screenSize.height;
      }
      if (winSize.width > screenSize.width) {
        winSize.width = screenSize.width;
      }
      frame.setLocation((screenSize.width - winSize.width) / 2,
          (screenSize.height - winSize.height) / 2);
      // The look-and-feel is set first and the colours from ConstGau.co are applied after it, both
      // before the window becomes visible.
      lookFeel(ConstGau.skin_nm);
      chg_color();
      frame.setVisible(true);
      frame.tfAddress.setText(ConstGau.host_nm);
      // With gau_flg set, the view shows the welcome image and the start text is only written to
      // the log. Otherwise the start text is shown in blue, and msgTxt logs it as well when
      // log_flg is on.
      if(ConstGau.gau_flg) {
        msgTxt("<center><img src=\"file:" + imgWelcome + "\"></center>", 0, "", 0, 0);
        UtilGau.logWrite(ConstGau.logfilenm, ConstGau.rbd.getString("msg.start"));
      } else {
        msgTxt(ConstGau.rbd.getString("msg.start"), 0, "blue", 0, 0);
      }
      UtilGau.logWrite(ConstGau.logfilenm, "Ver:[" + VER + "] OS:[" + OS + "] Host:[" + ConstGau.my_host + "] IP:[" + ConstGau.my_ip + "]");
      // The message receiver always starts. The file receiver starts only if file_recv was on at
      // launch, which is why setFunc asks for a restart when that switch changes.
      new RecvGau().start();
      if(ConstGau.file_recv) {
        new FileRecvGau().start();
      }
      // soundGau is created after the earlier msgTxt calls. Those calls pass msgFlg 0, and msgTxt
      // only touches soundGau when msgFlg is 2 or more.
      soundGau = new SoundGau();
      soundGau.setSound(ConstGau.recvSound);
      // Broadcasts the kind "0" notice, "0" + group + name + ":", once startup has finished.
      all_notice("0");
    } catch(Exception e) {
      UtilGau.logWrite(ConstGau.logfilenm, "IP GAU Main Error" + e);
      System.err.println("IP GAU Main Error" + e);
      System.exit(-1);
    }
  }

  /**
   * Builds the state in an order that matters: hard-coded defaults first, then UtilGau.setFileRead
   * overrides them from the settings file, then the resource bundle is chosen from the possibly
   * loaded locale, and only then are the widgets built, since every label and tooltip comes from
   * ConstGau.rbd.
   */
  private void initGau() throws Exception {
    try {
      OS = System.getProperty("os.name");
      // Matches only versions that begin with "1.5", for example "1.5.0_22". A "1.6" or "11"
      // version leaves jvmFlg false. Any failure reading the properties is ignored and the
      // defaults stay.
      if(System.getProperty("java.version").indexOf("1.5") == 0) {
        jvmFlg = true;
      }
    }catch(Exception e){
    }
    try {
      InetAddress inetAddress = InetAddress.getLocalHost();
      ConstGau.my_host = inetAddress.getHostName();
      ConstGau.my_ip = inetAddress.getHostAddress();
      if(ConstGau.my_host.indexOf("localhost") >= 0 && !ConstGau.my_ip.equals("127.0.0.1")) {
        ConstGau.my_host = ConstGau.my_ip;
      }
    } catch(Exception e) {
      // With lookup failed, both values are empty. The send methods then label the user "Send"
      // unless a name is configured, and file_send's self-skip compares against empty strings.
      ConstGau.my_host = "";
      ConstGau.my_ip = "";
    }
    ConstGau.strqk = "";
    ConstGau.htmlMsg = "";
    dialogFlg = false;
    iconFlg = false;
    fileSendGau = null;
    ConstGau.host_list = new ArrayList<String>();
    ConstGau.adr_list = new ArrayList<String>();
    ConstGau.send_list = new ArrayList<String>();
    ConstGau.save_list = new ArrayList<String>();
    ConstGau.enSet = "";
    ConstGau.port_no = 8686;
    ConstGau.broadcast = "255.255.255.255";
    // Sets a built-in default key, which the settings file or setCom may replace.
    ConstGau.passKey = "PassGauIjoh";
    ConstGau.host_nm = "";
    ConstGau.usr_color = 0;
    ConstGau.log_flg = true;
    ConstGau.pop_flg = 1;
    ConstGau.imgView = true;
    ConstGau.file_recv = true;
    ConstGau.time_flg = false;
    ConstGau.sendnm_flg = false;
    ConstGau.gau_flg = true;
    ConstGau.co = defColor;
    ConstGau.sendDir = ".";
    ConstGau.recvDir = ".";
    ConstGau.name = "";
    ConstGau.group = "GAU";
    ConstGau.recvSound = "";
    ConstGau.startSound = "";
    ConstGau.endSound = "";
    ConstGau.start_flg = false;
    ConstGau.reply_flg = false;
    ConstGau.tag_flg = false;
    ConstGau.skin_nm = "Default";
    ConstGau.fonttype = "";
    ConstGau.fontsize = 12;
    ConstGau.browser = "";
    // Platform defaults: Windows gets a Japanese Gothic font at 13 pt and Linux the Metal skin. A
    // non-Japanese locale clears the font type again, even on Windows.
    if(OS.toLowerCase().indexOf("windows") >= 0) {
      ConstGau.fonttype = "ＭＳ ゴシック";
      ConstGau.fontsize = 13;
    }
    if(OS.toLowerCase().indexOf("linux") >= 0) {
      ConstGau.skin_nm = "Metal";
    }
    if(Locale.getDefault().getLanguage().equals("ja")) {
      ConstGau.gauLocale = "ja";
    } else {
      ConstGau.gauLocale = "en";
      ConstGau.fonttype = "";
    }
    // When the settings file can't be read, the defaults set above are written out so that a file
    // exists for the next start.
    if(!UtilGau.setFileRead()) {
      UtilGau.fileWrite();
    }
    if(ConstGau.gauLocale.equals("ja")) {
      ConstGau.rbd = ResourceBundle.getBundle("gau",  Locale.JAPANESE );
    } else {
      ConstGau.rbd = ResourceBundle.getBundle("gau",  Locale.ENGLISH );
    }
    // mkdir creates only the last directory level. Existing directories are kept, and img_del then
    // empties the image directory at every start.
    File tmpDir = new File(ConstGau.savefile);
    if(!tmpDir.isDirectory()){
      tmpDir.mkdir();
    }
    File imgDir = new File(ConstGau.saveimg);
    if(!imgDir.isDirectory()){
      imgDir.mkdir();
    }
    img_del();
    // This fixed 12 pt font is used for the menus and the UI defaults. ConstGau.fontsize only sets
    // the CSS font size that msgTxt writes into the message HTML.
    Font font = new Font(ConstGau.fonttype, Font.PLAIN, 12);
    Color color = new Color(255, 255, 255);
    epMsgView = new JEditorPane("text/html", "");
    epMsgView.setEditable(false);
    epMsgView.setToolTipText(ConstGau.rbd.getString("tip.view"));
    epMsgView.addMouseListener(new java.awt.event.MouseListener() {
      public void mouseClicked(java.awt.event.MouseEvent e) {
      }
      public void mouseEntered(java.awt.event.MouseEvent e) {
      }
      public void mouseExited(java.awt.event.MouseEvent e) {
      }
      // The menu is checked on both press and release because Swing reports the popup trigger on
      // press on some platforms and on release on others.
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
    epMsgView.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only a click (ACTIVATED) is handed to url_click. Hover events are ignored.
        if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          String url = e.getURL().toString();
          url_click(url);
        }
      }
    });
    // Makes this frame the drop listener for the message view, so files dragged onto the view
    // reach dragEnter and drop.
    new DropTarget(epMsgView, this);
    JScrollPane scrollPane = new JScrollPane(epMsgView);
    // The content pane uses a null layout, so every widget has absolute bounds sized for the fixed
    // 400x300 window.
    scrollPane.setBounds(10,10,373,190);
    tfMessage = new JTextField("");
    tfMessage.setBounds(36,208,295,22);
    tfMessage.setToolTipText(ConstGau.rbd.getString("tip.in"));
    tfMessage.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Enter sends everywhere except on a Mac. There the key listener below sends only on
        // Ctrl+Enter, so each platform has exactly one send path.
        if(OS.toLowerCase().indexOf("mac") < 0) {
          buttonSend();
        }
      }
    });
    tfMessage.addKeyListener(new java.awt.event.KeyListener() {
      public void keyTyped(java.awt.event.KeyEvent e) {
      }
      public void keyPressed(java.awt.event.KeyEvent e) {
      }
      public void keyReleased(java.awt.event.KeyEvent e) {
        if(OS.toLowerCase().indexOf("mac") >= 0) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown()) {
            buttonSend();
          }
        }
      }
    });
    tfAddress = new JTextField("");
    tfAddress.setBounds(36,238,295,22);
    tfAddress.setToolTipText(ConstGau.rbd.getString("tip.addr"));
    JMenu menu = new JMenu(ConstGau.rbd.getString("menu.set"));
    menu.add(ConstGau.rbd.getString("menu.def")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        setDef();
      }
    });
    menu.add(ConstGau.rbd.getString("menu.func")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        setFunc();
      }
    });
    menu.add(ConstGau.rbd.getString("menu.comm")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        setCom();
      }
    });
    menu.add(ConstGau.rbd.getString("menu.sound")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        setSounds();
      }
    });
    menu.add(ConstGau.rbd.getString("menu.col")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        setColors();
      }
    });
    // The count must match the five items added to the settings submenu. Adding an item without
    // raising it leaves that item unstyled.
    for(int i = 0; i < 5; i++) {
      menu.getItem(i).setFont(font);
      menu.getItem(i).setBackground(color);
    }
    popMenu = new JPopupMenu();
    popMenu.add(ConstGau.rbd.getString("menu.send")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        fileSend();
      }
    });
    popMenu.add(ConstGau.rbd.getString("menu.save")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        fileSave();
      }
    });
    popMenu.add(ConstGau.rbd.getString("menu.clear")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        clearMsg();
      }
    });
    popMenu.add(ConstGau.rbd.getString("menu.copy")).addActionListener(new DefaultEditorKit.CopyAction());
    popMenu.add(menu);
    popMenu.add(ConstGau.rbd.getString("menu.help")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        helpView();
      }
    });
    popMenu.add(ConstGau.rbd.getString("menu.log")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        logView();
      }
    });
    popMenu.add(ConstGau.rbd.getString("menu.gau")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        verView();
      }
    });
    popMenu.add(ConstGau.rbd.getString("menu.end")).addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        endGAU();
      }
    });
    // Nine entries: send, save, clear, copy, the settings submenu, help, log, version and end. The
    // loop bound must follow any change to that list.
    for(int i = 0; i < 9; i++) {
      popMenu.getComponent(i).setFont(font);
      popMenu.getComponent(i).setBackground(color);
    }
    popPast = new JPopupMenu();
    popPast.add(ConstGau.rbd.getString("menu.cut")).addActionListener(new DefaultEditorKit.CutAction());
    popPast.add(ConstGau.rbd.getString("menu.copy")).addActionListener(new DefaultEditorKit.CopyAction());
    popPast.add(ConstGau.rbd.getString("menu.past")).addActionListener(new DefaultEditorKit.PasteAction());
    // Three entries, the cut, copy and paste actions added just above.
    for(int i = 0; i < 3; i++) {
      popPast.getComponent(i).setFont(font);
      popPast.getComponent(i).setBackground(color);
    }
    // Attaches the shared cut/copy/paste menu to both single-line fields.
    popMenu(tfMessage);
    popMenu(tfAddress);
    // The buttons sit in two rows beside the fields: dialog and address on the left, send plus the
    // strqk toggle on the right of the message row, and the notice button plus the history button
    // on the right of the address row.
    btnDialog = new JButton(new ImageIcon(imgDialog));
    btnDialog.setRolloverIcon(new ImageIcon(imgDialog_p));
    btnDialog.setBounds(10,207,24,24);
    btnDialog.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        buttonDialog();
      }
    });
    btnDialog.setToolTipText(ConstGau.rbd.getString("btn.in"));
    btnSend = new JButton(new ImageIcon(imgSend));
    btnSend.setRolloverIcon(new ImageIcon(imgSend_p));
    btnSend.setBounds(333,207,24,24);
    btnSend.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        buttonSend();
      }
    });
    btnSend.setToolTipText(ConstGau.rbd.getString("btn.send"));
    btnRusu = new JButton(new ImageIcon(imgRusu));
    btnRusu.setRolloverIcon(new ImageIcon(imgRusu_p));
    btnRusu.setBounds(358,207,24,24);
    btnRusu.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        buttonRusu();
      }
    });
    btnRusu.setToolTipText(ConstGau.rbd.getString("btn.rusu"));
    btnAddress = new JButton(new ImageIcon(imgAddr));
    btnAddress.setRolloverIcon(new ImageIcon(imgAddr_p));
    btnAddress.setBounds(10,237,24,24);
    btnAddress.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        buttonAdrConf();
      }
    });
    btnAddress.setToolTipText(ConstGau.rbd.getString("btn.start"));
    btnKidou = new JButton(new ImageIcon(imgKidou));
    btnKidou.setRolloverIcon(new ImageIcon(imgKidou_p));
    btnKidou.setBounds(333,237,24,24);
    btnKidou.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        buttonAdrStart();
      }
    });
    btnKidou.setToolTipText(ConstGau.rbd.getString("btn.conf"));
    btnRireki = new JButton(new ImageIcon(imgRireki));
    btnRireki.setRolloverIcon(new ImageIcon(imgRireki_p));
    btnRireki.setBounds(358,237,24,24);
    btnRireki.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        buttonAddress();
      }
    });
    btnRireki.setToolTipText(ConstGau.rbd.getString("btn.rireki"));
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(null);
    contentPane.add(scrollPane, null);
    contentPane.add(tfMessage, null);
    contentPane.add(tfAddress, null);
    contentPane.add(btnSend, null);
    contentPane.add(btnDialog, null);
    contentPane.add(btnRusu, null);
    contentPane.add(btnKidou, null);
    contentPane.add(btnRireki, null);
    contentPane.add(btnAddress, null);
    // The loop below first collects every UI default key ending in ".font", then replaces only
    // values that are FontUIResource. Fonts that were set explicitly, which are not UI resources,
    // are left alone.
    Object key, value;
    String skey;
    // Apply the UI font to every look-and-feel font resource
    {
      Set keys = UIManager.getLookAndFeelDefaults().keySet();
      Vector est = new Vector(keys.size());
      Iterator iter = keys.iterator();
      while(iter.hasNext()) {
        key = iter.next();
        if(key instanceof String) {
          skey = (String) key;
          if(skey.toLowerCase().endsWith(".font")) {
            est.add(skey);
          }
        }
      }
      Enumeration enum2 = est.elements();
      while( enum2.hasMoreElements() ) {
        skey = (String) enum2.nextElement();
        value = UIManager.get(skey);
        if(value instanceof FontUIResource) {
          UIManager.put(skey, font);
        }
      }
    }
  }

  /**
   * Closing the window runs endGAU, which exits the process. Activation clears any new-message
   * icon and title that msgTxt set while the window was in the background.
   */
  public void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      endGAU();
    } else if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
      if(iconFlg) {
        frame.setIconImage( new ImageIcon(imgGau).getImage() );
        frame.setTitle("IP GAU");
        frame.setVisible(true);
        iconFlg = false;
      }
    }
  }

  /**
   * Every drag is accepted as a copy here. The flavour is only checked in drop.
   */
  public void dragEnter(DropTargetDragEvent dtde) {
    dtde.acceptDrag(DnDConstants.ACTION_COPY);
  }

  public void dragExit(DropTargetEvent dte) {
  }

  public void dragOver(DropTargetDragEvent dtde) {
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  /**
   * Accepts only a list of files. The drop is completed before the confirmation dialog opens.
   * Directories in the list are reported and skipped, and the remaining regular files go to
   * file_send as absolute paths.
   */
  public void drop(DropTargetDropEvent dtde) {
    try {
      Transferable trans = dtde.getTransferable();
      if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        List list = (List) trans.getTransferData(DataFlavor.javaFileListFlavor);
        dtde.dropComplete(true);
        Object obj = com_dialog(1, ConstGau.rbd.getString("title.send"), ConstGau.rbd.getString("msg.send"), "", null);
        if(obj != null) {
          ArrayList alist = new ArrayList();
          for(int i = 0; i < list.size(); i++) {
            File file = (File) list.get(i);
            if(file.isFile()) {
              alist.add(file.getAbsolutePath());
            } else {
              msgTxt(ConstGau.rbd.getString("msg.nofolder"), 0, "red", 0, 0);
            }
          }
          if(alist.size() > 0) {
            file_send(alist);
          }
        }
      } else {
        dtde.dropComplete(false);
        msgTxt(ConstGau.rbd.getString("msg.nodd"), 0, "red", 0, 0);
      }
    } catch(Exception e) {
      dtde.dropComplete(false);
      msgTxt(ConstGau.rbd.getString("msg.nodd"), 0, "red", 0, 0);
    }
  }

  /**
   * GauVer.html is read through UtilGau.fileRead. An empty result is reported as an error, and
   * anything else is shown in the read-only HTML dialog (type 8).
   */
  private void verView() {
    String buff = UtilGau.fileRead(verfilenm);
    if(!buff.equals("")) {
      com_dialog(8, ConstGau.rbd.getString("menu.gau"), "", buff, null);
    } else {
      msgTxt(ConstGau.rbd.getString("msg.vererr"), 0, "red", 0, 0);
    }
    tfMessage.requestFocus();
  }

  /**
   * Offers the send history in ConstGau.host_list, newest entry first, because the array is filled
   * from the end of the list. The third button returns "cr" and clears the history. A normal
   * choice joins the selected entries with commas, for example ["pc1", "pc2"] gives "pc1,pc2" in
   * the address field.
   */
  private void buttonAddress() {
    Object obj, objs[];
    String stmp;
    int listLen = ConstGau.host_list.size();
    if(listLen > 0) {
      String list[] = new String[listLen];
      for(int i = 0; i < listLen; i++) {
        list[i] = (String) ConstGau.host_list.get(listLen - 1 - i);
      }
      obj = com_dialog(4, ConstGau.rbd.getString("title.adr"), ConstGau.rbd.getString("msg.adr"), "cr", list);
      if(obj != null) {
        objs = (Object[]) obj;
        if(objs.length > 0) {
          if(((String) objs[0]).equals("cr")) {
            ConstGau.host_list.clear();
            com_dialog(1, ConstGau.rbd.getString("title.adr"), ConstGau.rbd.getString("msg.adrclr"), "1", null);
          } else {
            StringBuffer stb = new StringBuffer();
            for (int i = 0; i < objs.length; i++) {
              stmp = (String) objs[i];
              if(i > 0) {
                stb.append(",");
                stb.append(stmp);
              } else {
                stb.append(stmp);
              }
            }
            tfAddress.setText(stb.toString());
          }
        }
      }
      tfMessage.requestFocus();
    } else {
      com_dialog(1, ConstGau.rbd.getString("title.adr"), ConstGau.rbd.getString("msg.adrno"), "1", null);
    }
  }

  /**
   * Shows the known peers in ConstGau.adr_list, newest first. The "re" button rebroadcasts the "L"
   * notice, "cl" clears the list and then rebroadcasts, and a normal choice fills the address
   * field.
   */
  private void buttonAdrConf() {
    Object obj, objs[];
    String stmp;
    String stmp1, stmp2, stmp3;
    int listLen = ConstGau.adr_list.size();
    if(listLen > 0) {
      String list[] = new String[listLen];
      for(int i = 0; i < listLen; i++) {
        stmp = (String) ConstGau.adr_list.get(listLen - 1 - i);
        // Each entry is split at its first and last colon into three fields. Entries of three
        // characters or fewer, and entries whose first and middle fields are both empty, leave
        // their slot null.
        if(stmp.length() > 3) {
          stmp1 = stmp.substring(0, stmp.indexOf(':'));
          stmp2 = stmp.substring(stmp.indexOf(':') + 1, stmp.lastIndexOf(':'));
          stmp3 = stmp.substring(stmp.lastIndexOf(':') + 1, stmp.length());
          if(stmp3.equals("")) {
            if(stmp1.equals("")) {
              if(!stmp2.equals("")) {
                list[i] = stmp2;
              }
            } else {
              list[i] = stmp1 + ":" + stmp2;
            }
          } else {
            if(stmp1.equals("")) {
              if(!stmp2.equals("")) {
                list[i] = stmp3 + "{" + stmp2 + "}:" + stmp2;
              }
            } else {
              list[i] = stmp3 + "{" + stmp1 + "}:" + stmp2;
            }
          }
        }
      }
      obj = com_dialog(4, ConstGau.rbd.getString("title.stadr"), ConstGau.rbd.getString("msg.adr"), "re", list);
      if(obj != null) {
        objs = (Object[]) obj;
        if(objs.length > 0) {
          if(((String) objs[0]).equals("re")) {
            all_notice("L");
            com_dialog(1, ConstGau.rbd.getString("title.stadrup"), ConstGau.rbd.getString("msg.stadrup"), "1", null);
          } else if(((String) objs[0]).equals("cl")) {
            ConstGau.adr_list.clear();
            all_notice("L");
            com_dialog(1, ConstGau.rbd.getString("title.stadrclr"), ConstGau.rbd.getString("msg.stadrclr"), "1", null);
          } else {
            StringBuffer stb = new StringBuffer();
            for (int i = 0; i < objs.length; i++) {
              stmp = (String) objs[i];
              if(stmp.indexOf(':') > 0) {
                stmp = stmp.substring(0, stmp.indexOf(':'));
              }
              if(i > 0) {
                stb.append(",");
                stb.append(stmp);
              } else {
                stb.append(stmp);
              }
            }
            tfAddress.setText(stb.toString());
          }
        }
      }
      tfMessage.requestFocus();
    } else {
      all_notice("L");
      com_dialog(1, ConstGau.rbd.getString("title.stadr"), ConstGau.rbd.getString("msg.stadrnoh"), "1", null);
    }
  }

  /**
   * Sends multi-line text from the type 3 dialog, which starts with the current input line. Unlike
   * buttonSend, no slash commands are recognised and no fontChg conversion is applied: the text is
   * only HTML-escaped and given a leading newline.
   */
  private void buttonDialog() {
    if(tfAddress.getText().equals("")) {
      msgTxt(ConstGau.rbd.getString("msg.adrin"), 0, "red", 0, 0);
      return;
    }
    Object obj, objs[];
    String stmp, stmp2, user;
    StringBuffer stb, stb2, stmp3;
    stb = new StringBuffer();
    obj = com_dialog(3, ConstGau.rbd.getString("title.in"), ConstGau.rbd.getString("msg.btnsend"), tfMessage.getText(), null);
    if(obj != null) {
      objs = (Object[]) obj;
      stmp = UtilGau.htmlEscape(((String) objs[0]));
      if(stmp.length() > 0) {
        stb.append("\n");
        stb.append(stmp);
        stb2 = new StringBuffer();
        stmp2 = stb.toString();
        // Text of ConstGau.sr_len / 2 characters or more, counting the added newline, is passed to
        // UtilGau.lengthCut with limit ConstGau.sr_len.
        if(stmp2.length() >= ConstGau.sr_len / 2) {
          stmp2 = UtilGau.lengthCut(stmp2, ConstGau.sr_len);
        }
        if(!ConstGau.name.equals("")) {
          user = ConstGau.name;
        } else if(!ConstGau.my_host.equals("")) {
          user = ConstGau.my_host;
        } else {
          user = "Send";
        }
        stb2.append("<font color=");
        stb2.append(UtilGau.userColorChg(ConstGau.usr_color));
        stb2.append(">");
        stb2.append(user);
        stb2.append("</font>");
        stmp3 = new StringBuffer();
        // The chat payload is "1" + group + name + ":" + colour code + text. The local echo below
        // passes msgFlg 1, so msgTxt can append the recipient list.
        stmp3.append("1");
        stmp3.append(ConstGau.group);
        stmp3.append(ConstGau.name);
        stmp3.append(":");
        stmp3.append(ConstGau.usr_color);
        stmp3.append(stmp2);
        // "ALL", in any letter case, asks for confirmation and then broadcasts. host_nm and the
        // history are only updated when the send helper reports success.
        if(tfAddress.getText().compareToIgnoreCase("ALL") == 0) {
          Object obj2 = com_dialog(1, ConstGau.rbd.getString("title.allsend"), UtilGau.rbdReplace("msg.allsend", ConstGau.group), "", null);
          if(obj2 != null) {
            tfMessage.setText("");
            if(ConstGau.time_flg) {
              msgTxt(UtilGau.timeHm() + stb2.toString() + ConstGau.rbd.getString("const.dai") + " " + stmp2, 0, "", 0, 1);
            } else {
              msgTxt(stb2.toString() + ConstGau.rbd.getString("const.dai") + " " + stmp2, 0, "", 0, 1);
            }
            if(UtilGau.sendMsgAll(stmp3.toString())) {
              ConstGau.host_nm = tfAddress.getText();
              UtilGau.add_host_list(ConstGau.host_nm);
            }
          }
        } else {
          tfMessage.setText("");
          if(ConstGau.time_flg) {
            msgTxt(UtilGau.timeHm() + stb2.toString() + ConstGau.rbd.getString("const.dai") + " " + stmp2, 0, "", 0, 1);
          } else {
            msgTxt(stb2.toString() + ConstGau.rbd.getString("const.dai") + " " + stmp2, 0, "", 0, 1);
          }
          if(UtilGau.sendMsg(tfAddress.getText(), stmp3.toString())) {
            ConstGau.host_nm = tfAddress.getText();
            UtilGau.add_host_list(ConstGau.host_nm);
          }
        }
        // While ConstGau.strqk is set, each send is followed by a green reminder line.
        if(!ConstGau.strqk.equals("")) {
          msgTxt(ConstGau.rbd.getString("msg.rusuon"), 0, "green", 0, 0);
        }
      }
    }
    tfMessage.requestFocus();
  }

  /**
   * Sends the bare "4" + group + name + ":" notice, with no body, to the address field. "ALL"
   * needs two confirmations, and any other address needs one.
   */
  private void buttonAdrStart() {
    if(tfAddress.getText().equals("")) {
      com_dialog(1, ConstGau.rbd.getString("title.btnadr"), ConstGau.rbd.getString("msg.adrin"), "1", null);
      return;
    }
    StringBuffer stmp3;
    stmp3 = new StringBuffer();
    stmp3.append("4");
    stmp3.append(ConstGau.group);
    stmp3.append(ConstGau.name);
    stmp3.append(":");
    if(tfAddress.getText().compareToIgnoreCase("ALL") != 0) {
      Object obj = com_dialog(1, ConstGau.rbd.getString("title.btnadr"), ConstGau.rbd.getString("msg.btnadrinf"), "", null);
      if(obj != null) {
        if(UtilGau.sendMsg(tfAddress.getText(), stmp3.toString())) {
          ConstGau.host_nm = tfAddress.getText();
          UtilGau.add_host_list(ConstGau.host_nm);
        }
      }
    } else {
      Object obj = com_dialog(1, ConstGau.rbd.getString("title.alladr"), UtilGau.rbdReplace("msg.alladr", ConstGau.group), "", null);
      if(obj != null) {
        obj = com_dialog(1, ConstGau.rbd.getString("title.btnadr"), ConstGau.rbd.getString("msg.btnadrinf"), "", null);
        if(obj != null) {
          if(UtilGau.sendMsgAll(stmp3.toString())) {
            ConstGau.host_nm = tfAddress.getText();
            UtilGau.add_host_list(ConstGau.host_nm);
          }
        }
      }
    }
    tfMessage.requestFocus();
  }

  /**
   * Toggles ConstGau.strqk. While it is empty, an editable combo of four preset strings lets the
   * user choose or type a value. While it is set, confirming clears it. msgTxt plays sounds and
   * raises the window only while strqk is empty.
   */
  private void buttonRusu() {
    Object obj, objs[];
    if(ConstGau.strqk.equals("")) {
      String stritems[] = { ConstGau.rbd.getString("rusu.1"),
                            ConstGau.rbd.getString("rusu.2"),
                            ConstGau.rbd.getString("rusu.3"),
                            ConstGau.rbd.getString("rusu.4") };
      obj = com_dialog(7, ConstGau.rbd.getString("title.rusustr"), ConstGau.rbd.getString("msg.rusustr"), "", stritems);
      if(obj != null) {
        objs = (Object[]) obj;
        ConstGau.strqk = (String) objs[0];
        msgTxt(ConstGau.rbd.getString("msg.rusuon2"), 0, "green", 0, 0);
        msgTxt(UtilGau.rbdReplace("msg.tusumsg", ConstGau.strqk), 0, "green", 0, 0);
      }
    } else {
      Object obj2 = com_dialog(1, ConstGau.rbd.getString("title.rusuoff"), ConstGau.rbd.getString("msg.rusuoff"), "", null);
      if(obj2 != null) {
        ConstGau.strqk = "";
        msgTxt(ConstGau.rbd.getString("msg.rusuoff2"), 0, "green", 0, 0);
      }
    }
    tfMessage.requestFocus();
  }

  /**
   * Lets the user pick several files, using ImageChooserGau when imgView is on, and queues them
   * with file_send. Cancelling returns before anything is queued or remembered.
   */
  private void fileSend() {
    JFileChooser chooser;
    if(ConstGau.imgView) {
      chooser = new ImageChooserGau(ConstGau.sendDir);
    } else {
      chooser = new JFileChooser(ConstGau.sendDir);
    }
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setDialogTitle(ConstGau.rbd.getString("title.sendcho"));
    chooser.setMultiSelectionEnabled(true);
    dialogFlg = true;
    int result = chooser.showDialog(epMsgView, ConstGau.rbd.getString("const.chooser"));
    dialogFlg = false;
    if (result != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File[] files = chooser.getSelectedFiles();
    ArrayList list = new ArrayList();
    String tmp = "";
    for (int i = 0; i < files.length; i++) {
      tmp = files[i].getAbsolutePath();
      list.add(tmp);
    }
    file_send(list);
    // Remembers the folder of the last selected file for the next chooser. For example
    // "/home/u/a.txt" has last token "a.txt", so sendDir becomes "/home/u/", including the
    // trailing separator.
    String temp2 = "";
    StringTokenizer tokenizer2 = new StringTokenizer(tmp, File.separator);
    while (tokenizer2.hasMoreTokens()) {
      temp2 = tokenizer2.nextToken();
    }
    ConstGau.sendDir = tmp.substring(0, tmp.length() - temp2.length());
  }

  /**
   * Offers every name in tmp for saving. A missing or unreadable tmp counts as empty.
   */
  private void fileSave() {
    File fl = new File(ConstGau.savefile);
    String[] sData = fl.list();
    if(sData != null && sData.length > 0) {
      Object obj, objs[];
      // Lists the entries in the savefile directory for multiple selection and hands the chosen
      // names to file_save.
      obj = com_dialog(4, ConstGau.rbd.getString("menu.save"), ConstGau.rbd.getString("msg.save"), "", sData);
      if(obj != null) {
        objs = (Object[]) obj;
        if(objs.length > 0) {
          file_save(objs);
        }
      }
    } else {
      msgTxt(ConstGau.rbd.getString("msg.saveerr"), 0, "green", 0, 0);
    }
    tfMessage.requestFocus();
  }

  /**
   * Empties the shared HTML buffer as well as the view, so the next msgTxt redraws from nothing.
   * The welcome image is added back when gau_flg is on.
   */
  private void clearMsg() {
    ConstGau.htmlMsg = "";
    epMsgView.setText("");
    tfMessage.setText("");
    if(ConstGau.gau_flg) {
      msgTxt("<center><img src=\"file:" + imgWelcome + "\"></center>", 0, "", 0, 0);
    }
    tfMessage.requestFocus();
  }

  /**
   * Opens the log file through readFile in the configured browser or the default one.
   */
  private void logView() {
    readFile(ConstGau.logfilenm);
    tfMessage.requestFocus();
  }

  private void helpView() {
    readFile(helpfilenm);
    tfMessage.requestFocus();
  }

  /**
   * Edits group, name, colour, skin, browser, font, font size and language in one option dialog.
   * Button 0 ("change") is reported as YES_OPTION. Settings are written even when the dialog is
   * cancelled.
   */
  private void setDef() {
    JComboBox box;
    JLabel label;
    Object optthree[] = null;
    int obji;
    Object options[] = { ConstGau.rbd.getString("btn.change"),
                         ConstGau.rbd.getString("btn.cancel") };
    label = new JLabel();
    label.setText(ConstGau.rbd.getString("set.skin"));
    // A lowercase "default" is normalised first so that it matches strs[0] and the combo selects
    // it.
    if(ConstGau.skin_nm.equals("default")) {
      ConstGau.skin_nm = "Default";
    }
    UIManager.LookAndFeelInfo laf[] = UIManager.getInstalledLookAndFeels();
    String[] strs = new String[laf.length + 1];
    strs[0] = "Default";
    for(int i = 0; i < laf.length; i++) {
      strs[i + 1] = laf[i].getName();
    }
    box = new JComboBox(strs);
    box.setSelectedIndex(0);
    for(int i = 0; i < strs.length; i++) {
      if(strs[i].equals(ConstGau.skin_nm)) {
        box.setSelectedIndex(i);
      }
    }
    JLabel label0 = new JLabel();
    label0.setText(ConstGau.rbd.getString("set.color"));
    String[] colors = new String[] {"black", "red", "blue", "green", "gray", "purple", "maroon", "fuchsia", "lime", "olive", "yellow", "navy", "teal", "aqua", "silver", "white", "orangered" };
    JComboBox colorBox = new JComboBox(colors);
    // Colour codes run '0'..'9' for indexes 0 to 9 and 'a'..'g' for indexes 10 to 16. For example
    // 'c' selects index 12, "teal". Any other value, including the numeric default 0 set in
    // initGau, falls back to index 0.
    if(ConstGau.usr_color == '0') {
      colorBox.setSelectedIndex(0);
    } else if(ConstGau.usr_color == '1') {
      colorBox.setSelectedIndex(1);
    } else if(ConstGau.usr_color == '2') {
      colorBox.setSelectedIndex(2);
    } else if(ConstGau.usr_color == '3') {
      colorBox.setSelectedIndex(3);
    } else if(ConstGau.usr_color == '4') {
      colorBox.setSelectedIndex(4);
    } else if(ConstGau.usr_color == '5') {
      colorBox.setSelectedIndex(5);
    } else if(ConstGau.usr_color == '6') {
      colorBox.setSelectedIndex(6);
    } else if(ConstGau.usr_color == '7') {
      colorBox.setSelectedIndex(7);
    } else if(ConstGau.usr_color == '8') {
      colorBox.setSelectedIndex(8);
    } else if(ConstGau.usr_color == '9') {
      colorBox.setSelectedIndex(9);
    } else if(ConstGau.usr_color == 'a') {
      colorBox.setSelectedIndex(10);
    } else if(ConstGau.usr_color == 'b') {
      colorBox.setSelectedIndex(11);
    } else if(ConstGau.usr_color == 'c') {
      colorBox.setSelectedIndex(12);
    } else if(ConstGau.usr_color == 'd') {
      colorBox.setSelectedIndex(13);
    } else if(ConstGau.usr_color == 'e') {
      colorBox.setSelectedIndex(14);
    } else if(ConstGau.usr_color == 'f') {
      colorBox.setSelectedIndex(15);
    } else if(ConstGau.usr_color == 'g') {
      colorBox.setSelectedIndex(16);
    } else {
      colorBox.setSelectedIndex(0);
    }
    JLabel label2 = new JLabel();
    label2.setText(ConstGau.rbd.getString("set.browser"));
    JTextField tfield = new JTextField(ConstGau.browser);
    JLabel label3 = new JLabel();
    label3.setText(ConstGau.rbd.getString("set.font"));
    JTextField tfield2 = new JTextField(ConstGau.fonttype);
    JLabel label4 = new JLabel();
    label4.setText(ConstGau.rbd.getString("set.fontsize"));
    String[] sizes = new String[] {"9 pt", "10 pt", "11 pt", "12 pt", "13 pt", "14 pt", "15 pt", "16 pt", "17 pt", "18 pt", "19 pt", "20 pt"};
    JComboBox sizeBox = new JComboBox(sizes);
    sizeBox.setSelectedIndex(3);
    // Index j stands for j+9 points, so a font size of 13 selects index 4 ("13 pt"). A size
    // outside 9 to 20 keeps the preset 12 pt entry.
    for(int j = 0; j < sizes.length; j++) {
      if(ConstGau.fontsize == j + 9) {
        sizeBox.setSelectedIndex(j);
      }
    }
    JLabel label5 = new JLabel();
    label5.setText(ConstGau.rbd.getString("set.name"));
    JTextField tfield3 = new JTextField(ConstGau.name);
    JLabel label6 = new JLabel();
    label6.setText(ConstGau.rbd.getString("set.group"));
    JTextField tfield4 = new JTextField(ConstGau.group);
    JLabel label7 = new JLabel();
    label7.setText(ConstGau.rbd.getString("const.lang"));
    String[] langs = new String[] {ConstGau.rbd.getString("const.ja"), "English"};
    JComboBox box2 = new JComboBox(langs);
    if(ConstGau.gauLocale.equals("ja")) {
      box2.setSelectedIndex(0);
    } else {
      box2.setSelectedIndex(1);
    }
    optthree = new Object[] {
               label6, tfield4, label5, tfield3,
               label0, colorBox, label, box,
               label2, tfield, label3, tfield2,
               label4, sizeBox, label7, box2 };
    dialogFlg = true;
    obji = JOptionPane.showOptionDialog(frame, optthree, ConstGau.rbd.getString("title.basic"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null);
    dialogFlg = false;
    if(obji == JOptionPane.YES_OPTION) {
      boolean updFlg = true;
      // The same colour mapping as above, in reverse: index 12 stores 'c'.
      if(colorBox.getSelectedIndex() == 0) {
        ConstGau.usr_color = '0';
      } else if(colorBox.getSelectedIndex() == 1) {
        ConstGau.usr_color = '1';
      } else if(colorBox.getSelectedIndex() == 2) {
        ConstGau.usr_color = '2';
      } else if(colorBox.getSelectedIndex() == 3) {
        ConstGau.usr_color = '3';
      } else if(colorBox.getSelectedIndex() == 4) {
        ConstGau.usr_color = '4';
      } else if(colorBox.getSelectedIndex() == 5) {
        ConstGau.usr_color = '5';
      } else if(colorBox.getSelectedIndex() == 6) {
        ConstGau.usr_color = '6';
      } else if(colorBox.getSelectedIndex() == 7) {
        ConstGau.usr_color = '7';
      } else if(colorBox.getSelectedIndex() == 8) {
        ConstGau.usr_color = '8';
      } else if(colorBox.getSelectedIndex() == 9) {
        ConstGau.usr_color = '9';
      } else if(colorBox.getSelectedIndex() == 10) {
        ConstGau.usr_color = 'a';
      } else if(colorBox.getSelectedIndex() == 11) {
        ConstGau.usr_color = 'b';
      } else if(colorBox.getSelectedIndex() == 12) {
        ConstGau.usr_color = 'c';
      } else if(colorBox.getSelectedIndex() == 13) {
        ConstGau.usr_color = 'd';
      } else if(colorBox.getSelectedIndex() == 14) {
        ConstGau.usr_color = 'e';
      } else if(colorBox.getSelectedIndex() == 15) {
        ConstGau.usr_color = 'f';
      } else if(colorBox.getSelectedIndex() == 16) {
        ConstGau.usr_color = 'g';
      } else {
        ConstGau.usr_color = '0';
      }
      ConstGau.browser = tfield.getText();
      String tmpstr = ConstGau.fonttype;
      ConstGau.fonttype = tfield2.getText();
      // A new font type is stored at once, but the user is told to restart because updFlg is
      // cleared.
      if(!tmpstr.equals(ConstGau.fonttype)) {
        msgTxt(UtilGau.rbdReplace("msg.fntcho", ConstGau.fonttype), 0, "red", 0, 0);
        updFlg = false;
      }
      // Index plus 9 gives the point size, for example index 5 gives 14.
      ConstGau.fontsize = (byte) (sizeBox.getSelectedIndex() + 9);
      String tmpstr2 = ConstGau.name;
      int len, maxlen = 12;
      // The name's length is counted in bytes of the selected encoding, or of the platform default
      // when the encoding is "Auto" (empty) or unsupported. The limit is 12 bytes, or 18 for
      // UTF-8: four kana in UTF-8 use 12 bytes and pass, while seven use 21 and are refused,
      // keeping the old name.
      if(ConstGau.enSet.equals("")) {
        len = tfield3.getText().getBytes().length;
      } else {
        try {
          len = tfield3.getText().getBytes(ConstGau.enSet).length;
        }catch(UnsupportedEncodingException e) {
          len = tfield3.getText().getBytes().length;
        }
      }
      if(ConstGau.enSet.equals("UTF-8")) {
        maxlen = 18;
      }
      if(len > maxlen) {
        msgTxt(UtilGau.rbdReplace("msg.name", ConstGau.name), 0, "red", 0, 0);
      } else if(!tmpstr2.equals(tfield3.getText())) {
        ConstGau.name = tfield3.getText();
        msgTxt(UtilGau.rbdReplace("msg.namechg", ConstGau.name), 0, "red", 0, 0);
        updFlg = false;
      }
      tmpstr2 = ConstGau.group;
      if(ConstGau.enSet.equals("")) {
        len = tfield4.getText().getBytes().length;
      } else {
        try {
          len = tfield4.getText().getBytes(ConstGau.enSet).length;
        }catch(UnsupportedEncodingException e) {
          len = tfield4.getText().getBytes().length;
        }
      }
      // The group must be exactly three characters and three bytes, so "GAU" passes but three kana
      // (9 bytes in UTF-8) do not. The payloads built here place the group directly between the
      // one-character kind and the name with no separator, so the fixed width is what separates it
      // from the name.
      if((tfield4.getText().length() != 3) || (len != 3)) {
        msgTxt(UtilGau.rbdReplace("msg.grplong", ConstGau.group), 0, "red", 0, 0);
      } else if(!tmpstr2.equals(tfield4.getText())) {
        ConstGau.group = tfield4.getText();
        msgTxt(UtilGau.rbdReplace("msg.grpchg", ConstGau.group), 0, "red", 0, 0);
        updFlg = false;
      }
      tmpstr2 = ConstGau.gauLocale;
      if(box2.getSelectedIndex() == 0) {
        ConstGau.gauLocale = "ja";
      } else {
        ConstGau.gauLocale = "en";
      }
      if(!tmpstr2.equals(ConstGau.gauLocale)) {
        msgTxt(ConstGau.rbd.getString("msg.setlang"), 0, "red", 0, 0);
        updFlg = false;
      }
      // A skin change takes effect at once through lookFeel. Name, group, language and font
      // changes only set the restart notice.
      tmpstr2 = ConstGau.skin_nm;
      ConstGau.skin_nm = strs[box.getSelectedIndex()];
      if(!tmpstr2.equals(ConstGau.skin_nm)) {
        lookFeel(ConstGau.skin_nm);
      }
      if(!updFlg) {
        msgTxt(ConstGau.rbd.getString("msg.restart"), 0, "red", 0, 0);
      }
    }
    UtilGau.fileWrite();
    tfMessage.requestFocus();
  }

  /**
   * Edits the on/off switches. Each combo's index 0 means on, except the receive combo, which maps
   * indexes 0, 1 and 2 to pop_flg 2, 1 and 0. msgTxt restores or shows the window for 2, marks the
   * icon and title for 1 and does nothing for 0.
   */
  private void setFunc() {
    Object optthree[] = null;
    int obji;
    Object options[] = { ConstGau.rbd.getString("btn.change"),
                         ConstGau.rbd.getString("btn.cancel") };
    String[] strs = new String[] {ConstGau.rbd.getString("sw.recv.1"),
                                  ConstGau.rbd.getString("sw.recv.2"),
                                  ConstGau.rbd.getString("sw.recv.3")};
    JComboBox box2 = new JComboBox(strs);
    if(ConstGau.pop_flg == 2) {
      box2.setSelectedIndex(0);
    } else if(ConstGau.pop_flg == 1) {
      box2.setSelectedIndex(1);
    } else {
      box2.setSelectedIndex(2);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.log.1"),
                         ConstGau.rbd.getString("sw.log.2")};
    JComboBox box3 = new JComboBox(strs);
    if(ConstGau.log_flg) {
      box3.setSelectedIndex(0);
    } else {
      box3.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.pic.1"),
                         ConstGau.rbd.getString("sw.pic.2")};
    JComboBox box4 = new JComboBox(strs);
    if(ConstGau.imgView) {
      box4.setSelectedIndex(0);
    } else {
      box4.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.file.1"),
                         ConstGau.rbd.getString("sw.file.2")};
    JComboBox box5 = new JComboBox(strs);
    if(ConstGau.file_recv) {
      box5.setSelectedIndex(0);
    } else {
      box5.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.time.1"),
                         ConstGau.rbd.getString("sw.time.2")};
    JComboBox box8 = new JComboBox(strs);
    if(ConstGau.time_flg) {
      box8.setSelectedIndex(0);
    } else {
      box8.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.addr.1"),
                         ConstGau.rbd.getString("sw.addr.2")};
    JComboBox box9 = new JComboBox(strs);
    if(ConstGau.sendnm_flg) {
      box9.setSelectedIndex(0);
    } else {
      box9.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.gau.1"),
                         ConstGau.rbd.getString("sw.gau.2")};
    JComboBox boxa = new JComboBox(strs);
    if(ConstGau.gau_flg) {
      boxa.setSelectedIndex(0);
    } else {
      boxa.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.stend.1"),
                         ConstGau.rbd.getString("sw.stend.2")};
    JComboBox boxb = new JComboBox(strs);
    if(ConstGau.start_flg) {
      boxb.setSelectedIndex(0);
    } else {
      boxb.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.re.1"),
                         ConstGau.rbd.getString("sw.re.2")};
    JComboBox boxc = new JComboBox(strs);
    if(ConstGau.reply_flg) {
      boxc.setSelectedIndex(0);
    } else {
      boxc.setSelectedIndex(1);
    }
    strs = new String[] {ConstGau.rbd.getString("sw.html.1"),
                         ConstGau.rbd.getString("sw.html.2")};
    JComboBox boxd = new JComboBox(strs);
    if(ConstGau.tag_flg) {
      boxd.setSelectedIndex(0);
    } else {
      boxd.setSelectedIndex(1);
    }
    optthree = new Object[] {
               box2, box3, box8, box9,
               boxa, boxb, boxc, boxd,
               box5, box4 };
    dialogFlg = true;
    obji = JOptionPane.showOptionDialog(frame, optthree, ConstGau.rbd.getString("title.func"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null);
    dialogFlg = false;
    if(obji == JOptionPane.YES_OPTION) {
      boolean updFlg = true;
      if(box2.getSelectedIndex() == 0) {
        ConstGau.pop_flg = 2;
      } else if(box2.getSelectedIndex() == 1) {
        ConstGau.pop_flg = 1;
      } else {
        ConstGau.pop_flg = 0;
      }
      if(box3.getSelectedIndex() == 0) {
        ConstGau.log_flg = true;
      } else {
        ConstGau.log_flg = false;
      }
      if(box4.getSelectedIndex() == 0) {
        ConstGau.imgView = true;
      } else {
        ConstGau.imgView = false;
      }
      // Only a change to file_recv asks for a restart, because the file receiver thread is started
      // only in main.
      boolean tmpFlg = ConstGau.file_recv;
      if(box5.getSelectedIndex() == 0) {
        ConstGau.file_recv =true;
      } else {
        ConstGau.file_recv =false;
      }
      if(tmpFlg != ConstGau.file_recv) {
        if(ConstGau.file_recv) {
          msgTxt(ConstGau.rbd.getString("msg.fileon"), 0, "red", 0, 0);
        } else {
          msgTxt(ConstGau.rbd.getString("msg.fileoff"), 0, "red", 0, 0);
        }
        updFlg = false;
      }
      if(box8.getSelectedIndex() == 0) {
        ConstGau.time_flg = true;
      } else {
        ConstGau.time_flg = false;
      }
      if(box9.getSelectedIndex() == 0) {
        ConstGau.sendnm_flg = true;
      } else {
        ConstGau.sendnm_flg = false;
      }
      if(boxa.getSelectedIndex() == 0) {
        ConstGau.gau_flg = true;
      } else {
        ConstGau.gau_flg = false;
      }
      if(boxb.getSelectedIndex() == 0) {
        ConstGau.start_flg = true;
      } else {
        ConstGau.start_flg = false;
      }
      if(boxc.getSelectedIndex() == 0) {
        ConstGau.reply_flg = true;
      } else {
        ConstGau.reply_flg = false;
      }
      if(boxd.getSelectedIndex() == 0) {
        ConstGau.tag_flg = true;
      } else {
        ConstGau.tag_flg = false;
      }
      if(!updFlg) {
        msgTxt(ConstGau.rbd.getString("msg.restart"), 0, "red", 0, 0);
      }
    }
    UtilGau.fileWrite();
    tfMessage.requestFocus();
  }

  /**
   * Edits the port, the shared key and the text encoding. Invalid or over-long input is reported
   * and the old value kept. A changed value is stored at once, and the restart notice is added.
   */
  private void setCom() {
    JLabel label;
    Object optthree[] = null;
    int obji;
    Object options[] = { ConstGau.rbd.getString("btn.change"),
                         ConstGau.rbd.getString("btn.cancel") };
    label = new JLabel();
    label.setText(ConstGau.rbd.getString("const.port"));
    JTextField tle4 = new JTextField("" + ConstGau.port_no);
    JLabel label2 = new JLabel();
    label2.setText(ConstGau.rbd.getString("const.key"));
    JPasswordField pass = new JPasswordField(ConstGau.passKey);
    // The echo character is the first character of the "const.pass" resource string.
    pass.setEchoChar(ConstGau.rbd.getString("const.pass").charAt(0));
    String[] strs = null;
    JLabel label3 = new JLabel();
    label3.setText(ConstGau.rbd.getString("title.enc"));
    strs = new String[] {"Auto", "UTF-8", "Windows-31J", "EUC_JP"};
    JComboBox boxe = new JComboBox(strs);
    if(ConstGau.enSet.equals("UTF-8")) {
      boxe.setSelectedIndex(1);
    } else if(ConstGau.enSet.equals("Windows-31J")) {
      boxe.setSelectedIndex(2);
    } else if(ConstGau.enSet.equals("EUC_JP")) {
      boxe.setSelectedIndex(3);
    } else {
      boxe.setSelectedIndex(0);
    }
    optthree = new Object[] {
               label, tle4, label2, pass, label3, boxe};
    dialogFlg = true;
    obji = JOptionPane.showOptionDialog(frame, optthree, ConstGau.rbd.getString("title.comm"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null);
    dialogFlg = false;
    if(obji == JOptionPane.YES_OPTION) {
      boolean updFlg = true;
      try {
        // A non-numeric port such as "86a6" raises NumberFormatException, which is reported, and
        // port_no keeps its old value.
        int tmpInt = Integer.parseInt(tle4.getText());
        if(tmpInt != ConstGau.port_no) {
          ConstGau.port_no = tmpInt;
          msgTxt(UtilGau.rbdReplace("msg.portchg", "" + ConstGau.port_no), 0, "red", 0, 0);
          updFlg = false;
        }
      } catch(NumberFormatException e) {
        msgTxt(ConstGau.rbd.getString("msg.porterr"), 0, "red", 0, 0);
      }
      String temp = String.valueOf(pass.getPassword());
      // Keys of up to 15 characters are accepted. An empty key is stored and reported with the
      // "passoff" message instead of the change message.
      if(temp.length() <= 15) {
        if(!temp.equals(ConstGau.passKey)) {
          ConstGau.passKey = temp;
          if(temp.equals("")) {
            msgTxt(ConstGau.rbd.getString("msg.passoff"), 0, "red", 0, 0);
          } else {
            msgTxt(UtilGau.rbdReplace("msg.passchg", ConstGau.passKey), 0, "red", 0, 0);
          }
          updFlg = false;
        }
      } else {
        msgTxt(ConstGau.rbd.getString("msg.passerr"), 0, "red", 0, 0);
      }
      String stData;
      // "Auto" (index 0) is stored as an empty string, which the byte counts in setDef treat as
      // the platform default.
      if(boxe.getSelectedIndex() == 1) {
        stData = "UTF-8";
      } else if(boxe.getSelectedIndex() == 2) {
        stData = "Windows-31J";
      } else if(boxe.getSelectedIndex() == 3) {
        stData = "EUC_JP";
      } else {
        stData = "";
      }
      if(!stData.equals(ConstGau.enSet)) {
        ConstGau.enSet = stData;
        msgTxt(ConstGau.rbd.getString("msg.enc"), 0, "red", 0, 0);
        updFlg = false;
      }
      if(!updFlg) {
        msgTxt(ConstGau.rbd.getString("msg.restart"), 0, "red", 0, 0);
      }
    }
    UtilGau.fileWrite();
    tfMessage.requestFocus();
  }

  /**
   * Loops on a three-label dialog until OK or Cancel. Buttons 1 to 3 open sound_set for the
   * receive, start or end sound and keep the result in a local until OK copies all three into
   * ConstGau. Cancel or closing discards them.
   */
  private void setSounds() {
    dialogFlg = true;
    String stData = "";
    Object optsound[] = null;
    int obji;
    String strrecv = ConstGau.recvSound;
    String strstr = ConstGau.startSound;
    String strend = ConstGau.endSound;
    JLabel label1 = new JLabel();
    JLabel label2 = new JLabel();
    JLabel label3 = new JLabel();
    Object options[] = { ConstGau.rbd.getString("btn.ok"),
                         ConstGau.rbd.getString("const.sorecv") + ConstGau.rbd.getString("const.sound"),
                         ConstGau.rbd.getString("const.sostart") + ConstGau.rbd.getString("const.sound"),
                         ConstGau.rbd.getString("const.soend") + ConstGau.rbd.getString("const.sound"),
                         ConstGau.rbd.getString("btn.cancel") };
    while(true) {
      // Each label shows only the last path token, or the "none" text from const.nasi when the
      // path is empty. For example "/snd/ding.wav" is shown as "ding.wav".
      stData = ConstGau.rbd.getString("const.nasi");
      StringTokenizer tokenizer;
      tokenizer = new StringTokenizer(strrecv, File.separator);
      while (tokenizer.hasMoreTokens()) {
        stData = tokenizer.nextToken();
      }
      label1.setText(ConstGau.rbd.getString("const.sorecv") + ConstGau.rbd.getString("const.sound") + ConstGau.rbd.getString("const.colon") + stData);
      stData = ConstGau.rbd.getString("const.nasi");
      tokenizer = new StringTokenizer(strstr, File.separator);
      while (tokenizer.hasMoreTokens()) {
        stData = tokenizer.nextToken();
      }
      label2.setText(ConstGau.rbd.getString("const.sostart") + ConstGau.rbd.getString("const.sound") + ConstGau.rbd.getString("const.colon") + stData);
      stData = ConstGau.rbd.getString("const.nasi");
      tokenizer = new StringTokenizer(strend, File.separator);
      while (tokenizer.hasMoreTokens()) {
        stData = tokenizer.nextToken();
      }
      label3.setText(ConstGau.rbd.getString("const.soend") + ConstGau.rbd.getString("const.sound") + ConstGau.rbd.getString("const.colon") + stData);
      optsound = new Object[] {
                 label1, label2, label3 };
      obji = JOptionPane.showOptionDialog(frame, optsound, ConstGau.rbd.getString("title.sound"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, new ImageIcon(imgSound), options, null);
      if(obji == JOptionPane.YES_OPTION) {
        ConstGau.recvSound = strrecv;
        ConstGau.startSound = strstr;
        ConstGau.endSound = strend;
        break;
      } else if(obji == 1) {
        // Each sub-dialog starts from the value in ConstGau, not from a pending local choice made
        // earlier in this loop.
        strrecv = sound_set(ConstGau.recvSound, ConstGau.rbd.getString("const.sorecv"));
      } else if(obji == 2) {
        strstr = sound_set(ConstGau.startSound, ConstGau.rbd.getString("const.sostart"));
      } else if(obji == 3) {
        strend = sound_set(ConstGau.endSound, ConstGau.rbd.getString("const.soend"));
      } else {
        break;
      }
    }
    UtilGau.fileWrite();
    tfMessage.requestFocus();
    dialogFlg = false;
  }

  /**
   * Shows a colour menu in a loop. The frame, background and button choosers recolour the widgets
   * at once. OK copies the widget colours into ConstGau.co through set_color, Default reloads
   * defColor, and Cancel or closing restores the code saved on entry.
   */
  private void setColors() {
    JLabel label;
    Object options[] = { ConstGau.rbd.getString("btn.ok"),
                         ConstGau.rbd.getString("btn.frame"),
                         ConstGau.rbd.getString("btn.back"),
                         ConstGau.rbd.getString("btn.btn"),
                         ConstGau.rbd.getString("btn.def"),
                         ConstGau.rbd.getString("btn.cancel") };
    label = new JLabel();
    label.setText(ConstGau.rbd.getString("msg.colset"));
    Object optcolors[] = {
               label };
    int obji;
    String temp = ConstGau.co;
    while(true) {
      obji = JOptionPane.showOptionDialog(frame, optcolors, ConstGau.rbd.getString("title.colset"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null);
      if(obji == JOptionPane.YES_OPTION) {
        set_color();
        break;
      } else if(obji == 1) {
        Color tempcolor = contentPane.getBackground();
        dialogFlg = true;
        tempcolor = JColorChooser.showDialog(this, ConstGau.rbd.getString("title.frame"), tempcolor);
        dialogFlg = false;
        if(tempcolor != null) {
          contentPane.setBackground(tempcolor);
        }
      } else if(obji == 2) {
        Color tempcolor = epMsgView.getBackground();
        dialogFlg = true;
        tempcolor = JColorChooser.showDialog(this, ConstGau.rbd.getString("title.back"), tempcolor);
        dialogFlg = false;
        if(tempcolor != null) {
          epMsgView.setBackground(tempcolor);
          tfMessage.setBackground(tempcolor);
          tfAddress.setBackground(tempcolor);
        }
      } else if(obji == 3) {
        Color tempcolor = btnSend.getBackground();
        dialogFlg = true;
        tempcolor = JColorChooser.showDialog(this, ConstGau.rbd.getString("title.btn"), tempcolor);
        dialogFlg = false;
        if(tempcolor != null) {
          btnSend.setBackground(tempcolor);
          btnDialog.setBackground(tempcolor);
          btnRusu.setBackground(tempcolor);
          btnKidou.setBackground(tempcolor);
          btnRireki.setBackground(tempcolor);
          btnAddress.setBackground(tempcolor);
        }
      } else if(obji == 4) {
        ConstGau.co = defColor;
        chg_color();
      } else {
        ConstGau.co = temp;
        chg_color();
        break;
      }
    }
    UtilGau.fileWrite();
    tfMessage.requestFocus();
  }

  /**
   * Returns a sound path. OK returns the current choice, "none" clears it, and Test plays it and
   * remembers its folder for the next chooser. Cancel or closing returns the value passed in.
   */
  private String sound_set(String tmpstr, String stkind) {
    String retData = tmpstr;
    JLabel label4;
    Object options[], optsound[];
    options = new Object[] { ConstGau.rbd.getString("btn.ok"),
                             ConstGau.rbd.getString("btn.change"),
                             ConstGau.rbd.getString("const.nasi"),
                             ConstGau.rbd.getString("btn.test"),
                             ConstGau.rbd.getString("btn.cancel") };
    label4 = new JLabel();
    String soundDir = ".";
    int obji;
    while(true) {
      if(tmpstr.equals("")) {
        label4.setText(stkind + ConstGau.rbd.getString("const.sound") + ConstGau.rbd.getString("const.colon") + ConstGau.rbd.getString("const.nasi"));
      } else {
        label4.setText(stkind + ConstGau.rbd.getString("const.sound") + ConstGau.rbd.getString("const.colon") + tmpstr);
      }
      optsound = new Object[] {label4};
      obji = JOptionPane.showOptionDialog(frame, optsound, 
                                   stkind + ConstGau.rbd.getString("const.sound") + ConstGau.rbd.getString("menu.set"), 
                                   JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, 
                                   new ImageIcon(imgSound), options, null);
      if(obji == JOptionPane.YES_OPTION) {
        retData = tmpstr;
        break;
      } else if(obji == 1) {
        final JFileChooser chooser = new SoundChooserGau(soundDir);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(stkind + ConstGau.rbd.getString("const.sound") + ConstGau.rbd.getString("const.chooser"));
        int result = chooser.showDialog(epMsgView, ConstGau.rbd.getString("const.chooser"));
        if (result == JFileChooser.APPROVE_OPTION) {
          File fl = chooser.getSelectedFile();
          tmpstr = fl.getAbsolutePath();
        }
      } else if(obji == 2) {
        tmpstr = "";
      } else if(obji == 3) {
        if(!tmpstr.equals("")) {
          soundGau.setSound(tmpstr);
          soundGau.playSound();
          // The folder is kept only when a separator appears after index 0. "/snd/bell.wav" gives
          // soundDir "/snd/", while a bare name keeps the last folder.
          if(tmpstr.indexOf(File.separator) > 0) {
            String temp2 = "";
            StringTokenizer tokenizer2 = new StringTokenizer(tmpstr, File.separator);
            while (tokenizer2.hasMoreTokens()) {
              temp2 = tokenizer2.nextToken();
            }
            soundDir = tmpstr.substring(0, tmpstr.length() - temp2.length());
          }
        }
      } else {
        return retData;
      }
    }
    return retData;
  }

  /**
   * Links starting "file:" name entries inside the savefile directory. A trailing '/' opens the
   * entry in a browser, and otherwise the entry is offered to file_save. Other URLs go straight to
   * the browser.
   */
  private void url_click(String url) {
    String temp, temp2;
    if(url.length() > 5 && url.substring(0, 5).equals("file:")) {
      if(url.charAt(url.length() - 1) == '/') {
        // For "file:photo.jpg/" the name is "photo.jpg" and the path checked is savefile +
        // separator + "photo.jpg". It is opened only if it exists and isInTmpDir confirms it
        // resolves inside that directory.
        temp = url.substring(5, url.length() - 1);
        temp2 = ConstGau.savefile + File.separator + temp;
        File fl = new File(temp2);
        if(fl.exists() && isInTmpDir(fl)) {
          temp2 = "file:" + fl.getAbsolutePath();
          try {
            if(ConstGau.browser.equals("")) {
              BrowserLauncher.openURL(temp2);
            } else {
              // The browser and URL are passed as separate array elements, so spaces in either are
              // not split into more arguments.
              Runtime.getRuntime().exec(new String[] {
                       ConstGau.browser, temp2}); 
            }
          } catch(Exception e) {
            msgTxt(ConstGau.rbd.getString("msg.blno") + "[" + ConstGau.browser + " " + temp2 + "]", 0, "red", 0, 0);
          }
        } else {
          msgTxt(UtilGau.rbdReplace("msg.noview", temp), 0, "green", 0, 0);
        }
      } else {
        temp = url.substring(5, url.length());
        temp2 = ConstGau.savefile + File.separator + temp;
        File fl = new File(temp2);
        // A name such as "../other" is refused here when its canonical path leaves the savefile
        // directory, and the "saveno" message is shown instead.
        if(fl.exists() && isInTmpDir(fl)) {
          Object[] objs = new Object[] {temp};
          file_save(objs);
        } else {
          msgTxt(UtilGau.rbdReplace("msg.saveno", temp), 0, "green", 0, 0);
        }
      }
    } else {
      try {
        if(ConstGau.browser.equals("")) {
          BrowserLauncher.openURL(url);
        } else {
          Runtime.getRuntime().exec(new String[] {
                   ConstGau.browser, url}); 
        }
      } catch(Exception e) {
        msgTxt(ConstGau.rbd.getString("msg.blno") + "[" + ConstGau.browser + " " + url + "]", 0, "red", 0, 0);
      }
    }
    tfMessage.requestFocus();
  }

  /**
   * Checks that a file resolves under the savefile directory after canonicalisation. For example,
   * with savefile at "/app/tmp" the base is "/app/tmp/": "/app/tmp/../etc" resolves to "/app/etc"
   * and fails, and the trailing separator keeps "/app/tmpx/a" from matching. An IOException gives
   * false.
   */
  private static boolean isInTmpDir(File fl) {
    try {
      String base = new File(ConstGau.savefile).getCanonicalPath() + File.separator;
      return fl.getCanonicalPath().startsWith(base);
    } catch(IOException e) {
      return false;
    }
  }

  /**
   * Handles the input line. Slash commands run locally; anything else is HTML-escaped,
   * font-converted and sent to the address field, or broadcast for ALL after confirmation. Input
   * of ConstGau.sr_len / 2 characters or more is cut by UtilGau.lengthCut to ConstGau.sr_len.
   */
  private void buttonSend() {
    String stmp = tfMessage.getText();
    if(stmp != null && !stmp.equals("")) {
      // The cut is made before the commands are matched, so a command is compared against the cut
      // string.
      if(stmp.length() >= ConstGau.sr_len / 2) {
        stmp = UtilGau.lengthCut(stmp, ConstGau.sr_len);
      }
      boolean msgFlg = true;
      try {
        // endGAU ends the process, so nothing after it runs for "/exit" or "/end".
        if(stmp.equals("/exit") || stmp.equals("/end")) {
          endGAU();
        }
        if(stmp.equals("/clear")) {
          clearMsg();
          msgFlg = false;
        }
        if(stmp.equals("/time")) {
          Calendar cal = Calendar.getInstance();
          Date dt = cal.getTime();
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
          msgTxt(ConstGau.rbd.getString("const.time") + "[" + sdf.format(dt) + "]", 0, "green", 0, 0);
          tfMessage.setText("");
          tfMessage.requestFocus();
          msgFlg = false;
        }
        // "/pop " plus text sends the text through UtilGau.popMsg to the address field and is
        // refused for "ALL". msgFlg stays true, so the remaining text is also sent as an ordinary
        // chat line below. For example "/pop hi" pops "hi" and then sends "hi".
        if(stmp.length() > 5 && stmp.substring(0, 5).equals("/pop ")) {
          if(tfAddress.getText().compareToIgnoreCase("ALL") != 0) {
            stmp = stmp.substring(5, stmp.length());
            msgTxt(ConstGau.rbd.getString("title.pop"), 0, "green", 0, 1);
            if(UtilGau.popMsg(tfAddress.getText(), stmp)) {
            }
          } else {
            msgTxt(ConstGau.rbd.getString("msg.poperr"), 0, "red", 0, 0);
            msgFlg = false;
          }
        }
        if(stmp.equals("/log")) {
          tfMessage.setText("");
          logView();
          msgFlg = false;
        }
        if(stmp.equals("/help")) {
          tfMessage.setText("");
          helpView();
          msgFlg = false;
        }
        // The text is HTML-escaped before fontChg runs, so markup the user typed arrives as
        // literal text unless fontChg itself adds markup.
        String buff = UtilGau.fontChg(UtilGau.htmlEscape(stmp));
        if(!msgFlg) {
          return;
        }
        // An empty address gets the "adrin" prompt instead of sending. The typed text stays in the
        // field.
        if(!tfAddress.getText().equals("")) {
          StringBuffer stb;
          String user = "";
          if(!ConstGau.name.equals("")) {
            user = ConstGau.name;
          } else if(!ConstGau.my_host.equals("")) {
            user = ConstGau.my_host;
          } else {
            user = "Send";
          }
          stb = new StringBuffer();
          stb.append("<font color=");
          stb.append(UtilGau.userColorChg(ConstGau.usr_color));
          stb.append(">");
          stb.append(user);
          stb.append("</font>");
          StringBuffer stmp2, stmp3;
          stmp2 = new StringBuffer();
          if(ConstGau.time_flg) {
            stmp2.append(UtilGau.timeHm());
            stmp2.append(stb.toString());
            stmp2.append(ConstGau.rbd.getString("const.dai") + " ");
          } else {
            stmp2.append(stb.toString());
            stmp2.append(ConstGau.rbd.getString("const.dai") + " ");
          }
          stmp2.append(buff);
          stmp3 = new StringBuffer();
          // "/hello" sends a start notice instead of a chat message
          if(buff.equals("/hello") || buff.equals("hello gau")) {
            // Same "4" notice payload as buttonAdrStart. The typed text is not included.
            stmp3.append("4");
            stmp3.append(ConstGau.group);
            stmp3.append(ConstGau.name);
            stmp3.append(":");
          } else {
            stmp3.append("1");
            stmp3.append(ConstGau.group);
            stmp3.append(ConstGau.name);
            stmp3.append(":");
            stmp3.append(ConstGau.usr_color);
            stmp3.append(buff);
          }
          // "ALL", in any letter case, sends only after confirmation. In both branches the field
          // is cleared and the echo shown before the send, and the history is updated only when
          // the send helper reports success.
          if(tfAddress.getText().compareToIgnoreCase("ALL") == 0) {
            Object obj = com_dialog(1, ConstGau.rbd.getString("title.allsend"), UtilGau.rbdReplace("msg.allsend", ConstGau.group), "", null);
            if(obj != null) {
              tfMessage.setText("");
              if(buff.equals("/hello") || buff.equals("hello gau")) {
                msgTxt(ConstGau.rbd.getString("msg.addrst"), 0, "green", 0, 0);
              } else {
                msgTxt(stmp2.toString(), 0, "", 0, 1);
              }
              if(UtilGau.sendMsgAll(stmp3.toString())) {
                ConstGau.host_nm = tfAddress.getText();
                UtilGau.add_host_list(ConstGau.host_nm);
              }
            }
          } else {
            tfMessage.setText("");
            if(buff.equals("/hello") || buff.equals("hello gau")) {
              msgTxt(ConstGau.rbd.getString("msg.addrst"), 0, "green", 0, 0);
            } else {
              msgTxt(stmp2.toString(), 0, "", 0, 1);
            }
            if(UtilGau.sendMsg(tfAddress.getText(), stmp3.toString())) {
              ConstGau.host_nm = tfAddress.getText();
              UtilGau.add_host_list(ConstGau.host_nm);
            }
          }
          if(!ConstGau.strqk.equals("")) {
            msgTxt(ConstGau.rbd.getString("msg.rusuon"), 0, "green", 0, 0);
          }
        } else {
          msgTxt(ConstGau.rbd.getString("msg.adrin"), 0, "red", 0, 0);
        }
      } catch(Exception e) {
        UtilGau.logWrite(ConstGau.logfilenm, ConstGau.rbd.getString("msg.senderr") + e);
      }
    } else {
      tfMessage.requestFocus();
    }
  }

  /**
   * Shutdown order: save the last address to the history, write the settings, empty the image
   * directory, broadcast the kind "2" notice, show the end line, then exit with status 0.
   */
  private void endGAU() {
    UtilGau.add_host_list(ConstGau.host_nm);
    UtilGau.fileWrite();
    img_del();
    all_notice("2");
    msgTxt(ConstGau.rbd.getString("msg.end"), 0, "green", 0, 0);
    System.exit(0);
  }

  /**
   * Opens a local file as a "file:" URL in the configured browser, or through BrowserLauncher when
   * none is set. A missing file is reported in red, and a launch failure shows the "blno" message.
   */
  private void readFile(String filenm) {
    try {
      File fl = new File(filenm);
      if(fl.exists()) {
        String temp = fl.getAbsolutePath();
        if(ConstGau.browser.equals("")) {
          BrowserLauncher.openURL("file:" + temp);
        } else {
          Runtime.getRuntime().exec(new String[] {
                   ConstGau.browser, 
                   "file:" + temp}); 
        }
      } else {
        msgTxt(ConstGau.rbd.getString("msg.fileerr") + "[" + filenm + "]", 0, "red", 0, 0);
      }
    } catch(Exception e) {
      msgTxt(ConstGau.rbd.getString("msg.blno"), 0, "red", 0, 0);
    }
  }

  /**
   * Appends one line to the view. A non-zero size adds a font size attribute, a non-empty color
   * adds a colour attribute, and a non-zero i adds italics. msgFlg 1 marks the user's own sent
   * text, while 2, 3 and 4 choose the receive, start or end sound. It is synchronized so that
   * concurrent calls can't interleave their updates of ConstGau.htmlMsg.
   */
  public static synchronized void msgTxt(String tmp, int size, String color, int i, int msgFlg) {
    if(ConstGau.sendnm_flg && msgFlg == 1) {
      String temp = frame.tfAddress.getText();
      if(!temp.equals("")) {
        StringBuffer stb = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(temp, ",");
        while (tokenizer.hasMoreTokens()) {
          String tmp2 = tokenizer.nextToken();
          int j = tmp2.indexOf("{");
          if(j >= 0) {
            tmp2 = tmp2.substring(0, j);
          }
          stb.append(tmp2);
          stb.append(",");
        }
        temp = stb.toString();
        temp = temp.substring(0, temp.length() - 1);
        tmp = tmp + " [" + ConstGau.rbd.getString("const.dai") + temp + "]";
      }
    }
    StringBuffer stb = new StringBuffer();
    stb.append(ConstGau.htmlMsg);
    // The font tag opens only if a size or colour is given, and closes on the same condition, so
    // plain lines get no tag.
    if(size != 0 || !color.equals("")) {
      stb.append("<font");
    }
    if(size != 0) {
      stb.append(" size=" );
      stb.append(size);
    }
    if(!color.equals("")) {
      stb.append(" color=" );
      stb.append(color);
    }
    if(size != 0 || !color.equals("")) {
      stb.append(">" );
    }
    if(i != 0) {
      stb.append("<i>");
    }
    stb.append(UtilGau.htmlChg(tmp));
    if(i != 0) {
      stb.append("</i>" );
    }
    if(size != 0 || !color.equals("")) {
      stb.append("</font>" );
    }
    ConstGau.htmlMsg = stb.toString();
    // Drop the oldest line once the view buffer grows too large
    if(ConstGau.htmlMsg.length() > view_len) {
      // Only one line is dropped per call: everything up to and including the first "<br>". For
      // example, a 5030-character buffer whose first "<br>" starts at index 40 loses 44 characters
      // and becomes 4986. With no "<br>" after index 0, nothing is dropped.
      int j = ConstGau.htmlMsg.indexOf("<br>");
      if (j > 0) {
        stb.delete(0, j + 4);
        ConstGau.htmlMsg = stb.toString();
      }
    }
    StringBuffer stmp;
    stmp = new StringBuffer();
    // The whole document is rebuilt on each call, with a style header from ConstGau.fonttype and
    // ConstGau.fontsize, such as "font-size:13pt", followed by the buffer and a small trailing
    // break.
    stmp.append("<head><style type=text/css><!--body {font-family:");
    stmp.append(ConstGau.fonttype);
    stmp.append("; font-size:");
    stmp.append(ConstGau.fontsize);
    stmp.append("pt;}-->" );
    stmp.append("<body>");
    stmp.append(ConstGau.htmlMsg);
    stmp.append("<font style=font-size:3pt><br>");
    try {
      frame.epMsgView.setText(stmp.toString());
      // Sounds and window raising happen only while strqk is empty and msgFlg is 2 or more. Each
      // sound plays only if its path is set. The window is raised only if it is not active and no
      // dialog is open.
      if(ConstGau.strqk.equals("") && msgFlg >= 2) {
        if(msgFlg == 2) {
          if(!ConstGau.recvSound.equals("")) {
            soundGau.setSound(ConstGau.recvSound);
            soundGau.playSound();
          }
        } else if(msgFlg == 3) {
          if(!ConstGau.startSound.equals("")) {
            soundGau.setSound(ConstGau.startSound);
            soundGau.playSound();
          }
        } else if(msgFlg == 4) {
          if(!ConstGau.endSound.equals("")) {
            soundGau.setSound(ConstGau.endSound);
            soundGau.playSound();
          }
        }
        if(!frame.isActive() && !dialogFlg) {
          // Mode 1 changes the icon and title only once until processWindowEvent resets iconFlg,
          // but it makes the window visible on every message.
          if(ConstGau.pop_flg == 1) {
            if(!iconFlg) {
              frame.setIconImage(new ImageIcon(imgGau_r).getImage());
              frame.setTitle(ConstGau.rbd.getString("msg.newmsg"));
              iconFlg = true;
            }
            frame.setVisible(true);
          } else if(ConstGau.pop_flg == 2) {
            // A minimised window is restored rather than just made visible.
            if(frame.getExtendedState() == JFrame.ICONIFIED) {
              frame.setExtendedState(JFrame.NORMAL);
            } else {
              frame.setVisible(true);
            }
          }
        }
      }
      if(jvmFlg) {
        try{
          Thread.sleep(100);
        }catch(InterruptedException e){
        }
      }
      // Moving the caret to the end of the document scrolls the view to the newest line.
      frame.epMsgView.setCaretPosition(frame.epMsgView.getDocument().getLength());
      // Focus goes back to the input line unless a dialog is open, so a message arriving during a
      // dialog leaves the dialog's focus alone.
      if(!dialogFlg) {
        frame.tfMessage.requestFocus();
      }
    } catch(Exception e) {
      // Errors while drawing are written to the log file and don't stop the logging step below.
      UtilGau.logWrite(ConstGau.logfilenm, ConstGau.rbd.getString("msg.viewerr") + e);
    }
    // The raw line, including any recipient suffix but without the added font tags, goes to the
    // log when log_flg is on.
    if(ConstGau.log_flg) {
      UtilGau.logWrite(ConstGau.logfilenm, tmp);
    }
  }

  /**
   * Applies ConstGau.co as three RGB triples. For example a code starting "010020030" gives the
   * frame background (10, 20, 30). Text colour is set to black. A short code or a component above
   * 255 throws, and the error is logged, leaving any colours already applied in place.
   */
  private static void chg_color() {
    try {
      int r, g, b;
      r = Integer.parseInt(ConstGau.co.substring(0, 3));
      g = Integer.parseInt(ConstGau.co.substring(3, 6));
      b = Integer.parseInt(ConstGau.co.substring(6, 9));
      Color color2 = new Color(r, g, b);
      frame.contentPane.setBackground(color2);
      r = Integer.parseInt(ConstGau.co.substring(9, 12));
      g = Integer.parseInt(ConstGau.co.substring(12, 15));
      b = Integer.parseInt(ConstGau.co.substring(15, 18));
      color2 = new Color(r, g, b);
      frame.btnSend.setBackground(color2);
      frame.btnDialog.setBackground(color2);
      frame.btnRusu.setBackground(color2);
      frame.btnKidou.setBackground(color2);
      frame.btnRireki.setBackground(color2);
      frame.btnAddress.setBackground(color2);
      r = Integer.parseInt(ConstGau.co.substring(18, 21));
      g = Integer.parseInt(ConstGau.co.substring(21, 24));
      b = Integer.parseInt(ConstGau.co.substring(24, 27));
      color2 = new Color(r, g, b);
      frame.epMsgView.setBackground(color2);
      frame.tfMessage.setBackground(color2);
      frame.tfAddress.setBackground(color2);
      color2 = new Color(0, 0, 0);
      frame.epMsgView.setForeground(color2);
      frame.tfMessage.setForeground(color2);
      frame.tfAddress.setForeground(color2);
    } catch(Exception e) {
      UtilGau.logWrite(ConstGau.logfilenm, ConstGau.rbd.getString("msg.colchgerr") + e);
    }
  }

  /**
   * Reads the frame, btnSend and epMsgView backgrounds into the 27-digit code. btnSend stands for
   * all buttons and epMsgView for the two text fields as well.
   */
  private static void set_color() {
    StringBuffer stmp;
    // The "000" pattern pads each component to three digits, for example 5 becomes "005", so the
    // offsets chg_color reads stay aligned.
    DecimalFormat formatter = new DecimalFormat("000");
    stmp = new StringBuffer();
    stmp.append(formatter.format(frame.contentPane.getBackground().getRed()));
    stmp.append(formatter.format(frame.contentPane.getBackground().getGreen()));
    stmp.append(formatter.format(frame.contentPane.getBackground().getBlue()));
    stmp.append(formatter.format(frame.btnSend.getBackground().getRed()));
    stmp.append(formatter.format(frame.btnSend.getBackground().getGreen()));
    stmp.append(formatter.format(frame.btnSend.getBackground().getBlue()));
    stmp.append(formatter.format(frame.epMsgView.getBackground().getRed()));
    stmp.append(formatter.format(frame.epMsgView.getBackground().getGreen()));
    stmp.append(formatter.format(frame.epMsgView.getBackground().getBlue()));
    ConstGau.co = stmp.toString();
  }

  /**
   * Sends a status notice to the broadcast setting. The payload is kind + group + name + ":". Kind
   * "L" is sent as "0" with an "L" suffix, giving "0GAUname:L", which other code uses to request
   * an address-list refresh.
   */
  private static void all_notice(String kind) {
    StringBuffer stmp = new StringBuffer();
    if(kind.equals("L")) {
      stmp.append("0");
      stmp.append(ConstGau.group);
      stmp.append(ConstGau.name);
      stmp.append(":L");
    } else {
      stmp.append(kind);
      stmp.append(ConstGau.group);
      stmp.append(ConstGau.name);
      stmp.append(":");
    }
    // Sent through UtilGau.sendMsgCom to ConstGau.broadcast rather than to the address field.
    UtilGau.sendMsgCom(ConstGau.broadcast, stmp.toString());
  }

  /**
   * Deletes the direct entries of the saveimg directory. A missing directory makes list() return
   * null, and the resulting exception is swallowed, as are individual delete failures.
   */
  private static void img_del() {
    try {
      File f;
      String fls[] = new File(ConstGau.saveimg).list();
      int flslen = fls.length;
      if(flslen > 0) {
        for(int i = 0; i < flslen; i++) {
          f = new File(ConstGau.saveimg + File.separator + fls[i]);
          if(f.exists()) {
            if(!f.delete()) {
            }
          }
        }
      }
    } catch(Exception e) {
    }
  }

  /**
   * Queues "host,path" entries in ConstGau.send_list and starts FileSendGau if none is running. A
   * new batch is refused while the previous one is still queued.
   */
  private static void file_send(ArrayList list) {
    if(frame.tfAddress.getText().equals("")) {
      msgTxt(ConstGau.rbd.getString("msg.adrin"), 0, "red", 0, 0);
      return;
    }
    if(list.size() >= 1) {
      if(ConstGau.send_list.size() > 0) {
        msgTxt(ConstGau.rbd.getString("msg.fsend"), 0, "red", 0, 0);
        msgTxt(ConstGau.rbd.getString("msg.wait"), 0, "red", 0, 0);
        return;
      }
      if(frame.tfAddress.getText().compareToIgnoreCase("ALL") != 0) {
        // The order is host-major: for "pc1,pc2" and files a and b, the queue is pc1/a, pc1/b,
        // pc2/a, pc2/b. Each host token goes through UtilGau.pickupHost first.
        StringTokenizer tokenizer = new StringTokenizer(frame.tfAddress.getText(), ",");
        while (tokenizer.hasMoreTokens()) {
          String tmp2 = UtilGau.pickupHost(tokenizer.nextToken());
          for(int i = 0; i < list.size(); i++) {
            String tmp = (String) list.get(i);
            String temp2 = "";
            StringTokenizer tokenizer2 = new StringTokenizer(tmp, File.separator);
            while (tokenizer2.hasMoreTokens()) {
              temp2 = tokenizer2.nextToken();
            }
            // A file name longer than 100 bytes in the platform encoding is reported and skipped.
            // The other files are still queued.
            if(temp2.getBytes().length > 100) {
              msgTxt(ConstGau.rbd.getString("msg.fsendlong") + "[" + temp2 + "]", 0, "red", 0, 0);
            } else {
              ConstGau.send_list.add(tmp2 + "," + tmp);
            }
          }
        }
      } else {
        Object obj = com_dialog(1, ConstGau.rbd.getString("title.allfsend"), UtilGau.rbdReplace("msg.allfsend", ConstGau.group), "", null);
        if(obj != null) {
          if(ConstGau.adr_list.size() > 0) {
            String tmp2, tmp3;
            String tmp;
            int listLen = ConstGau.adr_list.size();
            for(int i = 0; i < listLen; i++) {
              tmp = (String) ConstGau.adr_list.get(listLen - 1 - i);
              tmp2 = tmp.substring(0, tmp.indexOf(':'));
              tmp3 = tmp.substring(tmp.indexOf(':') + 1, tmp.lastIndexOf(':'));
              if(tmp2.equals("")) {
                tmp2 = tmp3;
              }
              // Skip this machine itself
              if(ConstGau.my_host.equals(tmp2) ||
                 ConstGau.my_host.equals(tmp3)||
                 ConstGau.my_ip.equals(tmp3) ||
                 tmp3.equals("127.0.0.1")) {
                continue;
              }
              for(int j = 0; j < list.size(); j++) {
                tmp = (String) list.get(j);
                String temp2 = "";
                StringTokenizer tokenizer2 = new StringTokenizer(tmp, File.separator);
                while (tokenizer2.hasMoreTokens()) {
                  temp2 = tokenizer2.nextToken();
                }
                if(temp2.getBytes().length > 100) {
                  msgTxt(ConstGau.rbd.getString("msg.fsendlong") + "[" + temp2 + "]", 0, "red", 0, 0);
                } else {
                  ConstGau.send_list.add(tmp2 + "," + tmp);
                }
              }
            }
          } else {
            msgTxt(ConstGau.rbd.getString("msg.gauno"), 0, "red", 0, 0);
          }
        }
        // Reports when a confirmed or declined "ALL" send queued nothing, for example when every
        // known peer was this machine.
        if(ConstGau.send_list.size() <= 0) {
          msgTxt(ConstGau.rbd.getString("msg.gauno"), 0, "red", 0, 0);
        }
      }
      // Only one sender thread is started. Entries added while it exists are left for it.
      if((ConstGau.send_list.size() > 0) && (fileSendGau == null)) {
        fileSendGau = new FileSendGau();
        fileSendGau.start();
      }
    } else {
      msgTxt(ConstGau.rbd.getString("msg.fsendno"), 0, "red", 0, 0);
    }
  }

  /**
   * "motif" is mapped to the installed name "CDE/Motif". Other names are matched
   * case-insensitively against the installed look-and-feels. Unknown names, "default" and any
   * failure fall back to the system look-and-feel, and skin_nm becomes "Default".
   */
  private static void lookFeel(String tmpskin) {
    if(tmpskin.equalsIgnoreCase("motif")) {
      tmpskin = "CDE/Motif";
    }
    boolean updFlg = false;
    try {
      if(tmpskin.equalsIgnoreCase("default")) {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        ConstGau.skin_nm = "Default";
        updFlg = true;
      } else {
        UIManager.LookAndFeelInfo laf[] = UIManager.getInstalledLookAndFeels();
        int j;
        for(j = 0; j < laf.length; j++) {
          if(tmpskin.equalsIgnoreCase(laf[j].getName())) {
            UIManager.setLookAndFeel(laf[j].getClassName());
            ConstGau.skin_nm = laf[j].getName();
            updFlg = true;
          }
        }
      }
      if(!updFlg) {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        ConstGau.skin_nm = "Default";
      }
      SwingUtilities.updateComponentTreeUI(frame);
    } catch (Exception e) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        SwingUtilities.updateComponentTreeUI(frame);
        ConstGau.skin_nm = "Default";
      } catch (Exception e2) {
        ConstGau.skin_nm = "Default";
      }
    }
  }

  /**
   * Queues a save: save_list entry 0 becomes the target folder and the rest are the chosen names.
   * FileSaveGau starts if none is running. A new request is refused while an earlier one is still
   * queued.
   */
  private static void file_save(Object[] objs) {
    if(objs.length < 1) {
      msgTxt(ConstGau.rbd.getString("msg.filenosave"), 0, "red", 0, 0);
      return;
    }
    if(ConstGau.save_list.size() > 0) {
      msgTxt(ConstGau.rbd.getString("msg.filesave"), 0, "red", 0, 0);
      msgTxt(ConstGau.rbd.getString("msg.wait"), 0, "red", 0, 0);
      return;
    }
    int res;
    String stUrl = "";
    // On a Mac with the Default or "Mac OS X" skin, a file chooser is used and its parent folder
    // taken. For example "/Users/u/Downloads/x" gives "/Users/u/Downloads". Elsewhere a directory
    // chooser returns the folder directly.
    if(OS.toLowerCase().indexOf("mac") >= 0 && 
      (ConstGau.skin_nm.equalsIgnoreCase("default") || 
       ConstGau.skin_nm.equalsIgnoreCase("Mac OS X"))) {
      JFileChooser chooser = new MacChooserGau(ConstGau.recvDir);
      chooser.setDialogTitle(ConstGau.rbd.getString("title.savecho"));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      res = chooser.showSaveDialog(frame.epMsgView);
      if(res == JFileChooser.APPROVE_OPTION) {
        stUrl = chooser.getSelectedFile().getAbsolutePath();
        stUrl = stUrl.substring(0, stUrl.lastIndexOf(File.separator));
      }
    } else {
      JFileChooser chooser = new JFileChooser(ConstGau.recvDir);
      chooser.setDialogTitle(ConstGau.rbd.getString("title.savecho"));
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      res = chooser.showSaveDialog(frame.epMsgView);
      if(res == JFileChooser.APPROVE_OPTION) {
        stUrl = chooser.getSelectedFile().getAbsolutePath();
      }
    }
    if(res == JFileChooser.APPROVE_OPTION) {
      String tmp;
      // First entry is the target directory, the rest are file names
      ConstGau.save_list.add(stUrl);
      for(int i = 0; i < objs.length; i++) {
        tmp = (String) objs[i];
        ConstGau.save_list.add(tmp);
      }
      if((ConstGau.save_list.size() > 0) && (fileSaveGau == null)) {
        fileSaveGau = new FileSaveGau();
        fileSaveGau.start();
      }
    }
  }

  /**
   * Shared modal dialog. Type 1 is a yes/no or single-button notice, 3 an editable text area, 4 a
   * multi-select list, 7 an editable combo and 8 read-only HTML. On button 0 it returns {"yes"},
   * the selected values, the text or a non-empty combo item. On the extra list buttons it returns
   * {stComp} or {"cl"}. Otherwise, including type 8 and closing the dialog, it returns null.
   */
  public static Object[] com_dialog(int messageType, String title, String message, String stComp, String stList[]) {
    Object objs[] = null;
    JList list = null;
    JTextArea textarea = null;
    JEditorPane edpane = null;
    JComboBox combo = null;
    dialogFlg = true;
    Object optselect[] = new Object[] { ConstGau.rbd.getString("btn.yes"), ConstGau.rbd.getString("btn.no") };
    int optionType = JOptionPane.PLAIN_MESSAGE;
    ImageIcon icon = null;
    JScrollPane scrlText = null;
    JLabel label5 = new JLabel(message);
    JComponent comp = null;
    if(messageType == 1) {
      // stComp "1" replaces yes/no with a single end button, used for plain notices.
      if(stComp.equals("1")) {
        optselect = new Object[1];
        optselect[0] = ConstGau.rbd.getString("btn.end");
      }
      optionType = JOptionPane.INFORMATION_MESSAGE;
      icon = new ImageIcon(imgInfo);
    } else if(messageType == 4) {
      list = new JList(stList);
      list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      scrlText = new JScrollPane(list);
      scrlText.setPreferredSize(new Dimension(300, 100));
      comp = scrlText;
      // Mode "re" adds two extra buttons (update and clear) and "cr" adds one (clear history).
      // Their indexes 2 and 3 are decoded below.
      if(stComp.equals("re")) {
        optselect = new Object[4];
        optselect[0] = ConstGau.rbd.getString("const.chooser");
        optselect[1] = ConstGau.rbd.getString("btn.cancel");
        optselect[2] = ConstGau.rbd.getString("btn.newup");
        optselect[3] = ConstGau.rbd.getString("menu.clear");
      } else if(stComp.equals("cr")) {
        optselect = new Object[3];
        optselect[0] = ConstGau.rbd.getString("const.chooser");
        optselect[1] = ConstGau.rbd.getString("btn.cancel");
        optselect[2] = ConstGau.rbd.getString("btn.rclear");
      } else {
        optselect[0] = ConstGau.rbd.getString("const.chooser");
        optselect[1] = ConstGau.rbd.getString("btn.cancel");
      }
    } else if(messageType == 3) {
      textarea = new JTextArea(stComp);
      textarea.setLineWrap(true);
      scrlText = new JScrollPane(textarea);
      scrlText.setPreferredSize(new Dimension(330, 160));
      // The text area gets the shared cut/copy/paste menu like the main fields.
      popMenu(textarea);
      comp = scrlText;
      optselect[0] = ConstGau.rbd.getString("btn.send");
      optselect[1] = ConstGau.rbd.getString("btn.clear");
    } else if(messageType == 7) {
      combo = new JComboBox(stList);
      combo.setEditable(true);
      comp = combo;
      optselect[0] = ConstGau.rbd.getString("const.chooser");
      optselect[1] = ConstGau.rbd.getString("btn.cancel");
    } else if(messageType == 8) {
      edpane = new JEditorPane("text/html", stComp);
      edpane.setEditable(false);
      // Puts the caret at the start so a long HTML page opens scrolled to the top.
      edpane.getCaret().setDot(0);
      scrlText = new JScrollPane(edpane);
      scrlText.setPreferredSize(new Dimension(380, 200));
      comp = scrlText;
      optselect = new Object[1];
      optselect[0] = ConstGau.rbd.getString("btn.end");
    }
    Object[] array = new Object[] { label5, comp };
    int res = JOptionPane.showOptionDialog(PacketGau.frame, array,
                                           title, JOptionPane.OK_CANCEL_OPTION, optionType, icon,
                                           optselect, null);
    if(res == JOptionPane.YES_OPTION) {
      if(messageType == 1) {
        objs = new Object[1];
        objs[0] = "yes";
      } else if(messageType == 4) {
        // This can be an empty array when nothing was selected, which callers check with a length
        // test.
        objs = list.getSelectedValues();
      } else if(messageType == 3) {
        objs = new Object[1];
        objs[0] = textarea.getText();
      } else if(messageType == 7) {
        // A blank or null combo entry gives null, so an empty strqk value can't be set from the
        // dialog.
        if((combo.getSelectedItem() != null) && !combo.getSelectedItem().equals("")) {
          objs = new Object[1];
          objs[0] = combo.getSelectedItem();
        }
      }
    } else if(res == 2) {
      // Third list button returns the list mode ("re" / "cr")
      if(messageType == 4) {
        objs = new Object[1];
        objs[0] = stComp;
      }
    } else if(res == 3) {
      if(messageType == 4) {
        objs = new Object[1];
        objs[0] = "cl";
      }
    } else {
      objs = null;
    }
    dialogFlg = false;
    return objs;
  }

  /**
   * Adds a listener that shows the shared popPast menu on the platform's popup trigger. Its
   * editor-kit actions act on the text component that has focus.
   */
  private static void popMenu(JComponent comp) {
    comp.addMouseListener(new java.awt.event.MouseListener() {
      public void mouseClicked(java.awt.event.MouseEvent e) {
      }
      public void mouseEntered(java.awt.event.MouseEvent e) {
      }
      public void mouseExited(java.awt.event.MouseEvent e) {
      }
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popPast.show(e.getComponent(), e.getX(), e.getY());
        }
      }
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popPast.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
  }
}
