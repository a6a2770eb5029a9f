/*
 * Runs a Swing camera viewer in one static window: main shows a license page until the stored
 * version matches appVer, then init stacks overlay panels over imgLabel, which shows the shared
 * static image. Local cameras take HelloJni command strings with a CameraArg whose intValue
 * carries values in and out, while network cameras found over mDNS are decoded by an
 * FFmpegFrameGrabber thread that draws each frame, flipped per imgFlipSetting, into image.
 * Choosing a camera rebuilds the resolution list, and choosing a resolution restarts streaming and
 * status polling. Snapshots write PNGs, recordings feed an FFmpegFrameRecorder, and options
 * persist to config.xml and camera_config.xml.
 */
package unnamed;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Visualizer {

	/**
	 * Size of the first frame buffer only. When a network frame arrives with a different size, the
	 * stream thread replaces image with a buffer of that size, so these two values do not follow
	 * the live resolution.
	 */
	static int width = 1920;
	static int height = 1080;

	/**
	 * Shared frame buffer. The network stream thread draws each frame into it, imgLabel displays
	 * it, doSnapShot copies it, and recording converts it. A resolution change swaps in a new
	 * object, so code should read this field again each time rather than keep an old reference.
	 */
	public static BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	/**
	 * Displays image. refreshAppSize and refresh_imgLabelSize set its size. While zoomed, its
	 * location is negative so that the visible part of the enlarged image can be panned, with
	 * limits set by the zoom, drag and minimap handlers.
	 */
	public static JLabel imgLabel = new ScaledImageLabel();


	// video recording
	public static boolean videoRecording = false;
	/**
	 * Wall-clock milliseconds of the first recorded video frame, where 0 means not yet set. The
	 * stream thread sets it on the first recorded frame, and stopping a recording resets it to 0
	 * along with videoTS and audioTS.
	 */
	public static long startTime = 0;
	/**
	 * Microseconds since startTime for the newest video frame, computed as 1000 times the elapsed
	 * milliseconds so that it is in the same units as the recorder timestamp it is compared with.
	 */
	public static long videoTS = 0;
	public static long audioTS = 0;
	/**
	 * Created by the record button for each recording. While videoRecording is true, both the
	 * network stream thread and the audio executor write into it. It is stopped and released only
	 * in the stop branch of that button.
	 */
	public static FFmpegFrameRecorder recorder;

	// video recording timer
	static Timer videoTimer;
	/**
	 * Set to 0 just before videoTimer starts running VideoTimerDisplay once a second.
	 */
	static int videoRecordTotalSec = 0;

	/**
	 * Elapsed-recording label under the snapshot and record buttons. It starts hidden with
	 * 00:00:00 and is hidden again when recording stops.
	 */
	static JLabel videoTime;
	/**
	 * Holds imgLabel in a null layout, which lets imgLabel sit at negative offsets for panning.
	 * refreshAppSize sizes this panel to the unzoomed letterboxed image area and centers it. The
	 * zoom arithmetic treats its width and height as the size at zoom 1.
	 */
	static JPanel imgLabelPanel;

	/**
	 * The only application window. main fills it first with the license page. The agree path and
	 * the direct path then call init, which clears the content pane and installs
	 * mainLayeredContainer.
	 */
	public static JFrame demo = new JFrame();
	public static JPanel imagePanel= new JPanel();
	/**
	 * Stacks every overlay by layer number, and higher numbers paint above lower ones: 1 image, 2
	 * left menu, 3 bottom-right buttons, 4 pop-up control panels, 5 snapshot and record bar, 6
	 * grid, 7 focus status, 8 settings dialog, 9 zoom minimap, 10 network login form.
	 */
	public static JLayeredPane mainLayeredContainer = new JLayeredPane();

	/**
	 * Initial window and layer size. Until the first resize event runs refreshAppSize, the
	 * full-window layers keep this 1280x750 size.
	 */
	static int default_app_width=1280;
	static int default_app_height=750;


	/**
	 * Button images loaded in init. The LED, freeze and record buttons swap between the on and off
	 * versions as their state flips.
	 */
	Image img_led_off;
	Image img_led_on;
	Image img_freeze_off;
	Image img_freeze_on;
	Image img_reading_off;
	Image img_reading_on;
	Image img_focus;
	Image img_displayGrid;
	Image img_snapshot;
	Image img_recordVideo;
	Image img_recordVideo_stop;
	Image img_arrowUp;
	Image img_arrowDown;

	// ============================================================================= menu panel start

	TriRectPanel cameraSelection;
	/**
	 * cameraSelection, zoomSelection and the other ...Selection panels are the pop-ups opened from
	 * the left menu icons. cameraSelection starts visible and the others start hidden. Each icon
	 * handler hides all of them first, so only one pop-up is open at a time.
	 */
	TriRectPanel zoomSelection;
	TriRectPanel rotateSelection;
	TriRectPanel resolutionSelection;
	TriRectPanel evSelection;
	TriRectPanel wbSelection;
	TriRectPanel focusSelection;
	TriRectPanel filterSelection;
	JPanel settingSelection;

	/**
	 * Container of the resolution radio buttons. refreshResolutionList throws it away and builds a
	 * new one for each camera.
	 */
	JPanel resolutionSelectionPanel;
	/**
	 * Text of the resolution last chosen in the resolution pop-up. saveCameraSetting writes it as
	 * the resolution attribute, and check_to_loadCameraSetting matches that attribute against
	 * button names.
	 */
	String currentCameraResolution;

	/**
	 * Login form fields, prefilled with admin and admin. The Login button copies them onto the
	 * selected NetCamera as its user and password.
	 */
	JTextField netCameraLoginUser_text;
	JTextField netCameraLoginPwd_text;
	JPanel netCameraLoginSelection;
	/**
	 * Full-window layer 10 that centers netCameraLoginSelection. It starts hidden and is hidden
	 * again by both Cancel and Login.
	 */
	public static JPanel netCameraLoginPanel;

	/**
	 * Minimap shown while zoomed. Its origin_shift_x and origin_shift_y hold the top-left of the
	 * visible region in minimap pixels. refreshZoomSmallWindow keeps them in step with imgLabel,
	 * and the minimap's own drag handler maps them back onto imgLabel.
	 */
	public static ZoomSmallWindow zoomSmallWindow;
	JPanel zoom_panel_layer;

	/**
	 * Camera control sliders. Their change listeners send each new value to the camera. Their
	 * ranges come from the device in getDefaultCameraSetting, and the constructor values 0 to 100
	 * and 50 only apply until then.
	 */
	MyJSlider sliderContrast;
	MyJSlider sliderGamma;
	MyJSlider sliderHue;
	MyJSlider sliderSaturation;
	MyJSlider sliderSharpness;
	/**
	 * Power-line frequency buttons, kept in one ButtonGroup. The camera commands use 1 for 50 Hz
	 * and 2 for 60 Hz.
	 */
	JRadioButton btn60hz;
	JRadioButton btn50hz;
	MyJSlider sliderZoom;
	MyJSlider sliderEV;
	MyJSlider sliderWB;
	MyJSlider sliderFocus;
	JRadioButton afc_btn;
	JRadioButton afs_btn;

	/**
	 * Set by the focus button so that the polling thread reports the focus result even outside
	 * AF-S mode. The polling thread clears it once it sees the focus status drop from 1 back to 0.
	 */
	boolean showFocusStatus = false;

	JCheckBox horizontalFlip;
	JCheckBox verticalFlip;


	JCheckBox chkExpLck;
	JCheckBox chkWB_Lck;
	JCheckBox chkFocus_Manual;

	/**
	 * "Always ask" (fileSaveChk) and the custom folder option (fileSaveChk2) are in one
	 * ButtonGroup. getSaveFileName decides between a folder dialog and text_fileLocation from
	 * these two.
	 */
	JRadioButton fileSaveChk;
	JRadioButton fileSaveChk2;



	/**
	 * Custom save folder. It is used only when fileSaveChk2 is selected. An empty value makes
	 * getSaveFileName return a bare file name, which resolves against the working directory.
	 */
	JTextField text_fileLocation;
	JRadioButton chkFileNameOption1;
	JRadioButton chkFileNameOption2;
	JRadioButton chkFileNameOption3;
	JTextField text_chkFileNameOption3;
	/**
	 * Running counter for name formats 2 and 3. getSaveFileName parses it, zero-pads it to five
	 * digits, then increments it and saves config.xml. Text that is not an integer makes parseInt
	 * throw.
	 */
	JTextField text_chkFileNameCounter;

	ButtonGroup resolutionGrp;
	/**
	 * Mirrors the LED state as "on" or "off". The LED button flips it before sending the command,
	 * and the polling thread changes it only when the device reports the opposite state.
	 */
	String ledStatus = "off";
	JLabel ledBtn;

	/**
	 * While "on", the network stream thread grabs and discards frames without drawing them, so
	 * image and the display keep the last frame shown.
	 */
	public static String freezeStatus = "off";
	JLabel freezeBtn;

	/**
	 * Grid overlay on layer 6. Its grid_type is cycled through 0 to 4 by the display grid button.
	 */
	GridPanel gridPanel;
	JPanel settingJPanel;

	/**
	 * Holds the local cameras from HelloJni.getCameraList, plus the NetCamera entries that
	 * SampleListener adds when mDNS resolves a service. Its selection listener drives stream
	 * setup, and many handlers read the current item directly.
	 */
	public static JComboBox<Camera> cameraList;
	/**
	 * Index 0 is "Auto" and index 1 is "None". Capture devices follow from index 2. The record
	 * button and startGrabAudioThread depend on those two fixed positions, and Auto means the item
	 * at index 2.
	 */
	public static JComboBox audioDeviceList;


	JPanel customTitleBar;
	JPanel toolPanel;
	JPanel tool2_panel;
	JPanel tool3_panel;
	JPanel mainTool_panel;
	JPanel focusStatusPanel;
	JPanel tool4_panel;


	/**
	 * Centered focus indicator. Its focusStatus is 1 while focusing and 0 once focus is done. The
	 * focus button and the polling thread set it and time its visibility through
	 * startUI_visibleTime.
	 */
	FocusStatusLabel focusStatusLabel;



	static HelloJni helloJni;

	JCheckBox snapshotSoundChk;
	JCheckBox focusSoundChk;
	JCheckBox keepCameraSettingChk;


	/**
	 * Camera that most control listeners act on. The cameraList listener replaces it only after
	 * tearing down the previous camera's stream, so during that teardown it still refers to the
	 * old camera.
	 */
	Camera selectedCam;

	// ============================================================================= menu panel end
	Resolution[] resolutions;
	/**
	 * Last resolution applied to a network camera. reConnectNetCamera applies it again after a
	 * login attempt.
	 */
	Resolution currNetCameraResolution;

	/**
	 * Raised by the polling thread around its own setValue calls on the EV, WB and focus sliders.
	 * Their listeners check it so that values read from the device are not sent back, and the WB
	 * and focus lock boxes are not ticked.
	 */
	boolean ignoreEvent = false;
	/**
	 * Integer zoom factor copied from sliderZoom, from 1 to 12, where 1 means unzoomed. Drag
	 * handling and snapshot cropping compare it with 1.0f.
	 */
	static float zoomScale = 1.00f;
	/**
	 * Screen position of the last drag point on imgLabel. It is set when the mouse is pressed
	 * while zoomed and advanced on every drag step.
	 */
	Point zoomMouseDragStartPt;

	/**
	 * Runs RefreshCameraList every 5 s, starting 5 s after init schedules it.
	 */
	Timer pollingCameraListTimer = new Timer();


	public void test(){
		System.out.println("======================ok2=============");
	}

	public void Visualizer() {
	}

	static final ClassLoader loader = Visualizer.class.getClassLoader();


	/**
	 * Written to config.xml both as appVer and as eula_agree_ver. main compares the stored
	 * eula_agree_ver with this value, so changing it brings the license page back once.
	 */
	static final String appVer = "1.1.4.39";

	Mixer.Info[] captureMixerInfo;


	/**
	 * mDNS callbacks for the service type registered in initScanIPCamera. Added and removed events
	 * are only logged, and a camera appears in cameraList only when its service resolves.
	 */
	private static class SampleListener implements ServiceListener {
		public void serviceAdded(ServiceEvent event) {
			System.out.println("Service added: " + event.getInfo());
		}

		public void serviceRemoved(ServiceEvent event) {
			System.out.println("Service removed: " + event.getInfo());
		}

		/**
		 * Wraps the resolved service in a NetCamera, with a display name of "NetCamera: " plus the
		 * service name, and appends it to cameraList. Because every interface address runs its own
		 * JmDNS instance, one camera can resolve several times, so a duplicate check runs first.
		 */
		public void serviceResolved(ServiceEvent event) {
			NetCamera netCamera = new NetCamera();
			netCamera.deviceInfo = event.getInfo();
			netCamera.deviceName = "NetCamera: " + event.getInfo().getName();
			System.out.println(netCamera.deviceName);

			boolean inNewList = false;
			// An entry counts as already present when another NetCamera has the same display name
			// and the same IPv4 address. Local cameras in the list are skipped in this check.
			for(int jj = cameraList.getItemCount() - 1; jj >= 0; jj--) {
				Camera cam = cameraList.getItemAt(jj);
				if(cam instanceof NetCamera) {
					NetCamera cam1 = (NetCamera)cameraList.getItemAt(jj);
					if(cam1.deviceName.equals(netCamera.deviceName) && cam1.deviceInfo.getInet4Address().equals(netCamera.deviceInfo.getInet4Address())) {
						inNewList = true;
						break;
					}
				}
			}
			if(!inNewList) {
				cameraList.addItem(netCamera);
			}
		}
	}


	/**
	 * Starts one JmDNS instance on every address of every network interface, each listening for
	 * the camera service type with a SampleListener. A failure to create an instance for one
	 * address is printed and the loop continues. Any other exception ends the scan with a log
	 * line.
	 */
	public static void initScanIPCamera() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface netint : Collections.list(nets)) {
				System.out.printf("Display name: %s\n", netint.getDisplayName());
				System.out.printf("Name: %s\n", netint.getName());
				Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();

				for (InetAddress inetAddress : Collections.list(inetAddresses)) {
					System.out.printf("InetAddress: %s\n", inetAddress);
					try {
						JmDNS jmdns = JmDNS.create(inetAddress);
						String type = "_ipevoIpCam._tcp.local.";
						jmdns.addServiceListener(type, new SampleListener());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				System.out.printf("\n");
			}
		}
		catch(Exception exp) {
			System.out.println("initScanIPCamera Exception " + exp);
		}
	}


	/**
	 * Sign-extends the low bitsPerSample bits of temp into a full long. Shifting left and then
	 * arithmetically right by 64 - bitsPerSample copies the top kept bit upward. With 12 bits,
	 * 0xFFF becomes -1 and 0x7FF stays 2047.
	 */
	private static long extendSign(long temp, int bitsPerSample) {
		int bitsToExtend = Long.SIZE - bitsPerSample;
		return (temp << bitsToExtend) >> bitsToExtend;
	}

	/**
	 * Rebuilds audioDeviceList as Auto and None followed by the description of each mixer that has
	 * "[plughw:" in its name and at least one target (capture) line. startGrabAudioThread applies
	 * the same filter and matches devices by description, so the two filters have to stay the
	 * same.
	 */
	public static void loadAudioDeviceList() {
		audioDeviceList.removeAllItems();

		audioDeviceList.addItem("Auto");
		audioDeviceList.addItem("None");
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixerInfo.length; i++) {
			if(mixerInfo[i].getName().contains("[plughw:")==false) continue; // only list "[plughw:" mixers


			Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
			mixer.getTargetLineInfo();
			// Target lines are the ones audio is read from, so a mixer with none of them cannot
			// record and is not listed.
			Line.Info[] targetLineInfo = mixer.getTargetLineInfo();
			if (targetLineInfo.length > 0) {
				// only target that has input only attribute
				audioDeviceList.addItem(mixerInfo[i].getDescription());
				System.out.println("-----------" + mixerInfo[i].getName() + " -------------- " + mixerInfo[i].getDescription());

				for (Line.Info info : targetLineInfo) {
					showLineInfo(info);
				}
			}



		}
	}

	/**
	 * Logs a line's description and, for data lines, each audio format it supports. Only this
	 * listing uses it.
	 */
	private static void showLineInfo(Line.Info lineInfo) {
		System.out.println("  " + lineInfo.toString());
		if (lineInfo instanceof DataLine.Info) {
			DataLine.Info dataLineInfo = (DataLine.Info) lineInfo;
			AudioFormat[] formats = dataLineInfo.getFormats();
			for (AudioFormat format : formats) {
				System.out.println("    " + format.toString());
			}
		}
	}

	/**
	 * Builds the whole interface and then selects the first camera. The order matters: cameraList
	 * has to exist before the camera pop-up adds it, all layers are added before the window is
	 * shown, and camera settings load last with is_initLoading raised. Resource failures are
	 * printed without stopping the build.
	 */
	public void init()
	{
		try
		{

			Image  appImg = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/visualizer_1080.png"));
			// setIconImage
			demo.setIconImage(appImg);





			// Toolkit.getImage loads lazily, so a missing resource shows up as a blank icon rather
			// than an exception here.
			img_led_off = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/light.png"));
			img_led_on = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/light_on.png"));
			img_freeze_off = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/freeze.png"));
			img_freeze_on = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/freeze_on.png"));
			img_reading_off = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/reading_btn.png"));
			img_reading_on = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/reading_btn_on.png"));
			img_focus = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/focus_btn.png"));
			img_displayGrid = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/basic/display.png"));
			img_snapshot = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/main/snapshot.png"));
			img_recordVideo = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/main/record.png"));
			img_recordVideo_stop = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/main/stop.png"));

			img_arrowUp = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/main/arrow_up.png"));
			img_arrowDown = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/main/arrow_down.png"));




		}
		catch(Exception resourceException)
		{
			resourceException.printStackTrace();
		}



		// ============================================================================= menu panel start


		cameraSelection = new TriRectPanel();
		// A transparent, non-opaque background lets the video show through. Each pop-up is placed
		// by absolute bounds because tool3_panel, which holds them, has a null layout.
		cameraSelection.setDoubleBuffered (true);
		cameraSelection.setBackground (new Color (0,0,0,0));
		cameraSelection.setOpaque (false);
		cameraSelection.setBounds(50, 15, 300, 250);

		zoomSelection = new TriRectPanel();
		zoomSelection.setDoubleBuffered (true);
		zoomSelection.setBackground (new Color (0,0,0,0));
		zoomSelection.setOpaque (false);
		zoomSelection.setBounds(50, 68, 300, 100);
		// Hidden until its left menu icon is clicked. cameraSelection is the only pop-up that is
		// not hidden here, so it is open when the window first appears.
		zoomSelection.setVisible(false);


		rotateSelection = new TriRectPanel();
		rotateSelection.setDoubleBuffered (true);
		rotateSelection.setBackground (new Color (0,0,0,0));
		rotateSelection.setOpaque (false);
		rotateSelection.setBounds(50, 124, 300, 120);
		rotateSelection.setVisible(false);

		resolutionSelection = new TriRectPanel();
		resolutionSelection.setDoubleBuffered (true);
		resolutionSelection.setBackground (new Color (0,0,0,0));
		resolutionSelection.setOpaque (false);
		resolutionSelection.setBounds(50, 176, 300, 300);
		resolutionSelection.setVisible(false);

		evSelection = new TriRectPanel();
		evSelection.setDoubleBuffered (true);
		evSelection.setBackground (new Color (0,0,0,0));
		evSelection.setOpaque (false);
		evSelection.setBounds(50, 235, 300, 100);
		evSelection.setVisible(false);


		wbSelection = new TriRectPanel();
		wbSelection.setDoubleBuffered (true);
		wbSelection.setBackground (new Color (0,0,0,0));
		wbSelection.setOpaque (false);
		wbSelection.setBounds(50, 290, 300, 100);
		wbSelection.setVisible(false);

		focusSelection = new TriRectPanel();
		focusSelection.setDoubleBuffered (true);
		focusSelection.setBackground (new Color (0,0,0,0));
		focusSelection.setOpaque (false);
		focusSelection.setBounds(50, 340, 400, 100);
		focusSelection.setVisible(false);

		filterSelection = new TriRectPanel();
		filterSelection.setDoubleBuffered (true);
		filterSelection.setBackground (new Color (0,0,0,0));
		filterSelection.setOpaque (false);
		filterSelection.setBounds(50, 390, 300, 300);
		filterSelection.setVisible(false);



		// Settings dialog with tabs. It uses absolute bounds inside, and settingJPanel's centered
		// FlowLayout places it in the middle of layer 8.
		settingSelection = new JPanel();
		settingSelection.setDoubleBuffered (true);
		settingSelection.setBackground (new Color (230,230,230,255));
		settingSelection.setPreferredSize(new Dimension(640, 480));
		settingSelection.setLayout(null);
		settingSelection.setVisible(false);


		// Network camera login form. netCameraLoginPanel centers it on layer 10.
		netCameraLoginSelection = new JPanel();
		netCameraLoginSelection.setDoubleBuffered (true);
		netCameraLoginSelection.setBackground (new Color (230,230,230,255));
		netCameraLoginSelection.setPreferredSize(new Dimension(400, 150));
		netCameraLoginSelection.setLayout(null);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		tabbedPane.setPreferredSize(new Dimension(600, 420));
		tabbedPane.setBounds(20, 15, 600, 420);


		// The General tab holds the sound, keep-settings, save-location and file-name options. All
		// of these are read and written by loadAppSetting and saveAppSetting.
		JPanel generalPanel = new GeneralPanel();
		generalPanel.setLayout(null);

		JLabel cameraSoundsOn = new JLabel("Camera Sounds On");
		generalPanel.add(cameraSoundsOn);
		cameraSoundsOn.setBounds(10, 5, 150, 30);


		// Ticked by default. loadAppSetting can only untick this box and the other default-on
		// boxes, which it does when the stored value is anything other than "True".
		focusSoundChk = new JCheckBox("Focus");
		focusSoundChk.setSelected(true);
		generalPanel.add(focusSoundChk);
		focusSoundChk.setBounds(20, 37, 150, 25);

		snapshotSoundChk = new JCheckBox("Snapshot");
		snapshotSoundChk.setSelected(true);
		generalPanel.add(snapshotSoundChk);
		snapshotSoundChk.setBounds(170, 37, 150, 25);

		keepCameraSettingChk = new JCheckBox("Keep camera settings");
		keepCameraSettingChk.setSelected(true);
		generalPanel.add(keepCameraSettingChk);
		keepCameraSettingChk.setBounds(10, 75, 300, 30);



		JLabel label_fileSavingLoca = new JLabel("File Saving Location");
		generalPanel.add(label_fileSavingLoca);
		label_fileSavingLoca.setBounds(10, 105, 300, 30);

		// Exactly one of the two save-location buttons is selected at any time. "Always ask" is
		// the default until loadAppSetting finds customSnapPathChk set to "True".
		fileSaveChk = new JRadioButton("Always ask");
		generalPanel.add(fileSaveChk);
		fileSaveChk.setBounds(15, 145, 300, 30);

		fileSaveChk2 = new JRadioButton();
		generalPanel.add(fileSaveChk2);
		fileSaveChk2.setBounds(15, 185, 20, 30);

		ButtonGroup fileSaveGrp = new ButtonGroup();
		fileSaveGrp.add(fileSaveChk);
		fileSaveGrp.add(fileSaveChk2);
		fileSaveChk.setSelected(true);

		text_fileLocation = new JTextField();
		generalPanel.add(text_fileLocation);
		text_fileLocation.setBounds(35, 185, 200, 30);


		JButton browseLocationBtn = new JButton("Browse");
		generalPanel.add(browseLocationBtn);
		browseLocationBtn.setBounds(235, 185, 100, 30);

		// Picks a folder for the custom save location. The dialog opens at defaultFilePath when
		// that path is set and exists. An approved choice only fills text_fileLocation, and the
		// setting is written when the dialog's Close button runs saveAppSetting.
		browseLocationBtn.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				JFileChooser fileChooser = new JFileChooser();

				fileChooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
				if(defaultFilePath != "" &&  new File(defaultFilePath).exists() ) {
					fileChooser.setCurrentDirectory(new File(defaultFilePath));
				}
				int rVal = fileChooser.showSaveDialog(null);


				if (rVal == JFileChooser.APPROVE_OPTION) {
					text_fileLocation.setText(fileChooser.getSelectedFile().toString());
				}


			}
		});


		JLabel label_fileNameFormat = new JLabel("File Name Format");
		generalPanel.add(label_fileNameFormat);
		label_fileNameFormat.setBounds(10, 250, 300, 30);

		// Name formats used by getSaveFileName. Default is a yyyy-MM-dd-HHmmss time stamp. Option
		// 2 is the date followed by an underscore and the five-digit counter. Option 3 is the
		// custom text followed by an underscore and the counter.
		chkFileNameOption1 = new JRadioButton("Default");
		generalPanel.add(chkFileNameOption1);
		chkFileNameOption1.setBounds(15, 290, 100, 30);

		chkFileNameOption2 = new JRadioButton("YYYY-MM-DD_5 Digit");
		generalPanel.add(chkFileNameOption2);
		chkFileNameOption2.setBounds(15, 320, 200, 30);

		chkFileNameOption3 = new JRadioButton("");
		generalPanel.add(chkFileNameOption3);
		chkFileNameOption3.setBounds(15, 350, 20, 30);

		ButtonGroup fileNameOptionGrp = new ButtonGroup();
		fileNameOptionGrp.add(chkFileNameOption1);
		fileNameOptionGrp.add(chkFileNameOption2);
		fileNameOptionGrp.add(chkFileNameOption3);
		chkFileNameOption1.setSelected(true);

		text_chkFileNameOption3 = new JTextField("CustomName");
		generalPanel.add(text_chkFileNameOption3);
		text_chkFileNameOption3.setBounds(35, 350, 170, 30);

		JLabel label_fileNameFormat_3 = new JLabel("_5 Digit");
		generalPanel.add(label_fileNameFormat_3);
		label_fileNameFormat_3.setBounds(205, 350, 100, 30);

		// The counter starts at 1 when config.xml has no digitCounter value.
		text_chkFileNameCounter = new JTextField("1");
		generalPanel.add(text_chkFileNameCounter);
		text_chkFileNameCounter.setBounds(405, 350, 50, 30);





		JPanel audioSettingPanel = new JPanel();
		audioSettingPanel.setLayout(null);

		JLabel audioLabel = new JLabel("Audio");
		// The list must exist before loadAudioDeviceList fills it. That method removes all items
		// first, so calling it again only refreshes the list.
		audioDeviceList = new JComboBox<String>();

		audioSettingPanel.add(audioLabel);
		audioLabel.setBounds(20, 20, 100, 30);

		audioSettingPanel.add(audioDeviceList);
		audioDeviceList.setBounds(20, 50, 450, 30);
		loadAudioDeviceList();






		JPanel aboutPanel = new JPanel();
		aboutPanel.setLayout(null);


		JLabel aboutImage = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/visualizer_1080.png")).getScaledInstance(100, 100, java.awt.Image.SCALE_SMOOTH)));
		JLabel menuLogo = new JLabel(new ImageIcon());
		aboutPanel.add(aboutImage);
		aboutImage.setBounds(250, 20, 100, 100);

		JLabel verLabel = new JLabel("Acme Visualizer v"+appVer);
		aboutPanel.add(verLabel);
		verLabel.setBounds(200, 130, 200, 20);

		JTextArea aboutTextArea = new JTextArea();
		aboutTextArea.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		aboutTextArea.setText("2018 © Acme Visualizer, developed by Acme, "
				+ "ALL RIGHTS RESERVED.\n\nGson is released under the Apache 2.0 license.\nhttps://github.com/google/gson "
				+ "\n\nJmDNS is licensed under the Apache License Version 2.0. \nhttps://github.com/jmdns/jmdns "
				+ "\n\nClass NativeUtils is published under the The MIT License \nhttps://code.example/NativeUtils.java"
				+ " \n\nSLF4J source code and binaries are distributed under the MIT license. "
				+ "\n\nJavaCV is released under Apache License. "
				+ "\n\n");

		aboutPanel.add(aboutTextArea);
		aboutTextArea.setBounds(15, 155, 565, 225);


		// Three tabs: General, Audio and About.
		tabbedPane.addTab("General", null, generalPanel, "");
		tabbedPane.addTab("Audio", null, audioSettingPanel, "");
		tabbedPane.addTab("About", null, aboutPanel, "");

		settingSelection.add(tabbedPane);


		JButton closeBtn = new JButton("Close");
		settingSelection.add(closeBtn);
		closeBtn.setBounds(500, 440, 100, 30);
		// Closing the dialog is one of the points where option changes reach config.xml. The
		// others are the name counter advancing and the save made at the end of init.
		closeBtn.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				settingSelection.setVisible(false);
				saveAppSetting();
			}
		});




		JLabel loginUser = new JLabel("Login: ");
		JLabel loginPwd = new JLabel("Password: ");
		// Prefilled credentials that the Login button applies when clicked.
		netCameraLoginUser_text = new JTextField("admin");
		netCameraLoginPwd_text = new JTextField("admin");

		netCameraLoginSelection.setLayout(null);


		// This text is always present while the form is showing. Nothing in this class hides it or
		// changes it.
		JLabel loginFailMsg = new JLabel();
		loginFailMsg.setForeground(Color.red);
		loginFailMsg.setText("Login Failed");
		netCameraLoginSelection.add(loginFailMsg);
		loginFailMsg.setBounds(50, 5, 100, 30);


		netCameraLoginSelection.add(loginUser);
		loginUser.setBounds(50, 35, 100, 30);


		netCameraLoginSelection.add(loginPwd);
		loginPwd.setBounds(50, 65, 100, 30);

		netCameraLoginSelection.add(netCameraLoginUser_text);
		netCameraLoginUser_text.setBounds(150, 35, 150, 30);

		netCameraLoginSelection.add(netCameraLoginPwd_text);
		netCameraLoginPwd_text.setBounds(150, 65, 150, 30);


		JButton loginCancelBtn = new JButton("Cancel");
		netCameraLoginSelection.add(loginCancelBtn);
		loginCancelBtn.setBounds(180, 105, 100, 30);
		loginCancelBtn.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				netCameraLoginPanel.setVisible(false);
			}
		});

		JButton loginBtn = new JButton("Login");
		netCameraLoginSelection.add(loginBtn);
		loginBtn.setBounds(290, 105, 100, 30);
		// Applies only when selectedCam is a NetCamera. The handler stores the typed credentials,
		// hides the form, waits one second on the clicking thread, and then reconnects the stream
		// through reConnectNetCamera at currNetCameraResolution.
		loginBtn.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				if(selectedCam instanceof NetCamera) {
					((NetCamera)selectedCam).setUser(netCameraLoginUser_text.getText());
					((NetCamera)selectedCam).setPassword(netCameraLoginPwd_text.getText());
					netCameraLoginPanel.setVisible(false);
					try {
						Thread.sleep(1000);
						reConnectNetCamera();
					}
					catch(Exception exp) {
						System.out.println(exp.toString());
					}
				}
			}
		});




		// ============================================================================= menu panel end
		helloJni = new HelloJni();

		// Local cameras are read once here. Later changes reach the list through
		// RefreshCameraList, and network cameras through SampleListener.
		Camera[] cam = HelloJni.getCameraList();

		cameraList = new JComboBox<Camera>(cam);
		for(int i = 0; i < cam.length; i++){
			System.out.println(cam[i].deviceVid);
			System.out.println(cam[i].devicePid);
			System.out.println(cam[i].deviceName);
		}


		// polling cameras periodically
		pollingCameraListTimer.schedule(new RefreshCameraList(), 5000, 5000);
		// mDNS discovery starts here, but network cameras are added later as their services
		// resolve.
		initScanIPCamera();


		// Left menu, 60 px wide and as tall as the container. refreshAppSize stretches only its
		// height. The icon column is in the center and the logo is at the bottom.
		toolPanel = new JPanel();
		toolPanel.setDoubleBuffered (true);
		toolPanel.setBorder (null);
		toolPanel.setBackground (new Color (51,51,51,89));
		toolPanel.setSize(new Dimension(60, default_app_height));
		toolPanel.setOpaque (true);
		toolPanel.setLayout(new BorderLayout());

		JPanel toolPanel_layer2 = new JPanel();
		toolPanel_layer2.setDoubleBuffered (true);
		toolPanel_layer2.setBorder (null);
		toolPanel_layer2.setBackground (new Color (0,0,0,0));
		toolPanel_layer2.setSize(new Dimension(60, 400));
		toolPanel_layer2.setOpaque (true);
		toolPanel_layer2.setLayout(new FlowLayout(FlowLayout.LEFT));

		try
		{

			Border leftMenuBorder = BorderFactory.createEmptyBorder (5, 5, 5, 5);

			JLabel menuCamera = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/cam_vzr.png"))));
			menuCamera.setSize(40, 40);
			menuCamera.setBorder (BorderFactory.createEmptyBorder (20, 5, 5, 5));
			// Every menu icon follows the same toggle. It records whether its own panel was open,
			// hides all pop-ups, and then inverts that recorded state, so clicking an open panel's
			// icon closes it and clicking another icon switches panels.
			menuCamera.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = cameraSelection.isVisible();
					hideAllSubPanel();
					cameraSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuCamera);


			JLabel menuZoom = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/zoom.png"))));
			menuZoom.setBorder (leftMenuBorder);
			menuZoom.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = zoomSelection.isVisible();
					hideAllSubPanel();
					zoomSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuZoom);



			JLabel menuRotate = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/rotate.png"))));
			menuRotate.setBorder (leftMenuBorder);
			menuRotate.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = rotateSelection.isVisible();
					hideAllSubPanel();
					rotateSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuRotate);



			JLabel menuResolution = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/resolution.png"))));
			menuResolution.setBorder (leftMenuBorder);
			menuResolution.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = resolutionSelection.isVisible();
					hideAllSubPanel();
					resolutionSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuResolution);

			JLabel menuEV = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/exposure.png"))));

			menuEV.setBorder (leftMenuBorder);
			menuEV.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = evSelection.isVisible();
					hideAllSubPanel();
					evSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuEV);




			JLabel menuWB = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/wb.png"))));
			menuWB.setBorder (leftMenuBorder);
			menuWB.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = wbSelection.isVisible();
					hideAllSubPanel();

					wbSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuWB);


			JLabel menuFocus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/focus.png"))));
			menuFocus.setBorder (leftMenuBorder);
			menuFocus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = focusSelection.isVisible();
					hideAllSubPanel();
					focusSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuFocus);





			// Unlike the other menu icons, this image is scaled to 40x40.
			ImageIcon imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/setting@2x.png")).getScaledInstance(40, 40,  java.awt.Image.SCALE_SMOOTH));
			JLabel menuSetting = new JLabel(imageIcon);
			menuSetting.setBorder(leftMenuBorder);
			menuSetting.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					boolean nowVisible = settingSelection.isVisible();
					hideAllSubPanel();
					settingSelection.setVisible(!nowVisible);
				}
			});
			toolPanel_layer2.add(menuSetting);

			toolPanel.add("Center", toolPanel_layer2);


			// left bottom logo
			menuLogo = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/ipevo.png"))));
			// The logo is placed in the South slot of toolPanel, so it stays at the bottom however
			// tall the window gets.
			menuLogo.setBorder (BorderFactory.createEmptyBorder (10, 5, 10, 5));
			toolPanel.add("South", menuLogo);




			// right bottom
			DrawRectPanel rightBottomPanel = new DrawRectPanel();
			// Bottom-right button strip with the LED, freeze, grid and focus buttons.
			// tool2_panel's right-aligned FlowLayout keeps it in the lower-right corner.
			rightBottomPanel.setDoubleBuffered (true);
			rightBottomPanel.setBackground (new Color (0,0,0,0));
			rightBottomPanel.setSize(new Dimension(185, 50));
			rightBottomPanel.setOpaque (false );
			rightBottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));


			ledBtn = new JLabel( new ImageIcon(img_led_off) );
			ledBtn.setBorder (BorderFactory.createEmptyBorder ());
			rightBottomPanel.add(ledBtn);

			// Flips ledStatus and the icon first, then sends setLed with 1 and "on" or 0 and
			// "off". The target is the camera currently selected in the combo box. The polling
			// thread later corrects the icon if the device reports something else.
			ledBtn.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					CameraArg cameraArg;

					Camera selectedCam = (Camera)cameraList.getSelectedItem();

					if( ledStatus == "off" )
					{
						cameraArg = new CameraArg(1, "on");
						ledStatus = "on";
						ledBtn.setIcon(new ImageIcon(img_led_on));
					}
					else
					{
						cameraArg = new CameraArg(0, "off");
						ledStatus = "off";
						ledBtn.setIcon(new ImageIcon(img_led_off));
					}

					if(selectedCam instanceof NetCamera) {
						((NetCamera)selectedCam).ctrlCamera("setLed", cameraArg);
					}
					else {
						HelloJni.ctrlCamera(selectedCam, "setLed", cameraArg);
					}

				}
			});

			freezeBtn = new JLabel( new ImageIcon(img_freeze_off) );
			freezeBtn.setBorder (BorderFactory.createEmptyBorder ());
			rightBottomPanel.add(freezeBtn);


			// Only flips freezeStatus and its icon. The network stream thread checks the flag on
			// every frame.
			freezeBtn.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{


					if( freezeStatus == "off" )
					{
						freezeStatus = "on";
						freezeBtn.setIcon(new ImageIcon(img_freeze_on));
					}
					else
					{
						freezeStatus = "off";
						freezeBtn.setIcon(new ImageIcon(img_freeze_off));
					}
				}
			});

			JLabel displayGridBtn = new JLabel( new ImageIcon(img_displayGrid) );
			displayGridBtn.setBorder (BorderFactory.createEmptyBorder ());
			rightBottomPanel.add(displayGridBtn);
			displayGridBtn.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{

					// Cycles the grid type through 0, 1, 2, 3 and 4, and goes from 4 back to 0.
					gridPanel.grid_type = (gridPanel.grid_type+1) % 5;

				}
			});

			JLabel focusBtn = new JLabel( new ImageIcon(img_focus) );
			focusBtn.setBorder (BorderFactory.createEmptyBorder ());

			rightBottomPanel.add(focusBtn);
			// Starts a one-shot focus. The optional sound plays first and blocks until it ends.
			// Unticking Manual Focus sends autoFocus through its own listener when it was ticked.
			// The status label is sized to a quarter of the image and shown for 5 s, and
			// showFocusStatus lets the polling thread report the result.
			focusBtn.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{

					if(focusSoundChk.isSelected()) {
						playSound("sound/Focus_Beginning.wav");
					}



					CameraArg cameraArg;

					// disable manual focus
					chkFocus_Manual.setSelected(false);

					// Reads the combo box's current item rather than the selectedCam field. The
					// two are the same once the selection listener has finished.
					Camera selectedCam = (Camera)cameraList.getSelectedItem();

					if(selectedCam instanceof NetCamera) {
						((NetCamera)selectedCam).startFocus();
					}
					else {
						cameraArg = new CameraArg(0, "");
						HelloJni.ctrlCamera(selectedCam, "startFocus", cameraArg);
					}


					// Setting focusStatus to 1 tells the polling thread that a focus is under way,
					// so the end sound plays when the device reports 0.
					focusStatusLabel.focusStatus = 1;



					focusStatusLabel.setPreferredSize(new Dimension( imgLabel.getWidth()/4, imgLabel.getHeight()/4) );
					focusStatusLabel.setVisible(true);
					startUI_visibleTime(focusStatusLabel, 5000);
					showFocusStatus = true;
				}
			});


			// Image layer. A null layout lets zoom and drag place imgLabel freely, with the
			// top-left of this panel as the origin.
			imgLabelPanel = new JPanel();
			imgLabelPanel.setSize(default_app_width, default_app_height);
			imgLabelPanel.setBackground (new Color (0,0,0,0));
			imgLabelPanel.setOpaque (false );
			imgLabelPanel.setLayout(null);
			imgLabelPanel.add(imgLabel);
			imgLabel.setLocation(0, 0);

			// Layer numbers decide the paint order. The image stays at the bottom, layer 1, under
			// every tool layer.
			mainLayeredContainer.add(imgLabelPanel, new Integer(1));
			mainLayeredContainer.add(toolPanel, new Integer(2));


			// Full-window transparent layer whose BorderLayout pins the right-aligned button strip
			// to the bottom edge.
			tool2_panel = new JPanel();
			tool2_panel.setSize(default_app_width, default_app_height);
			tool2_panel.setLayout( new BorderLayout() );
			tool2_panel.setBackground (new Color (0,0,0,0));
			tool2_panel.setOpaque (false);


			// ------ layer in panel
			JPanel tool2_panel_layer2 = new JPanel();
			tool2_panel_layer2.setLayout(new FlowLayout(FlowLayout.RIGHT));
			tool2_panel_layer2.add(rightBottomPanel);
			tool2_panel_layer2.setBackground (new Color (0,0,0,0));

			tool2_panel.add(tool2_panel_layer2, BorderLayout.SOUTH);


			mainLayeredContainer.add(tool2_panel, new Integer(3));





			// Null-layout layer holding every pop-up at its absolute bounds.
			tool3_panel = new JPanel();
			tool3_panel.setSize(default_app_width, default_app_height);
			tool3_panel.setLayout( null );
			tool3_panel.setBackground (new Color (0,0,0,0));
			tool3_panel.setOpaque (false );

			JLabel labelSelectCamera = new JLabel("Select Camera");
			labelSelectCamera.setForeground(Color.yellow);
			MyJLabel labelRefreshRate = new MyJLabel("Refresh Rate");
			MyJLabel labelContrast = new MyJLabel("Contrast");
			MyJLabel labelGamma = new MyJLabel("Gamma");
			MyJLabel labelHue = new MyJLabel("Hue");
			MyJLabel labelSaturation = new MyJLabel("Saturation");
			MyJLabel labelSharpness = new MyJLabel("Sharpness");
			JButton btnDefaultUVC = new JButton("Default");
			// Reloads the five image-quality defaults from a local camera through setDefaultUVC.
			btnDefaultUVC.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					setDefaultUVC();
				}
			});


			cameraSelection.setLayout(null);
			cameraSelection.add(labelSelectCamera);
			labelSelectCamera.setBounds(35, 15, 200, 10);
			cameraSelection.add(cameraList);
			cameraList.setBounds(35, 35, 200, 20);

			JSeparator horiLine = new JSeparator(SwingConstants.HORIZONTAL);
			cameraSelection.add(horiLine);

			horiLine.setForeground(Color.white);
			horiLine.setBounds(35, 70, 250, 2);


			cameraSelection.add(labelRefreshRate);
			labelRefreshRate.setBounds(35, 80, 200, 20);
			btn60hz = new JRadioButton("60Hz");
			btn60hz.setBackground (new Color (0,0,0,0));
			btn60hz.setForeground(Color.white);
			btn50hz = new JRadioButton("50Hz");
			btn50hz.setBackground (new Color (0,0,0,0));
			btn50hz.setForeground(Color.white);

			// These listeners run on both selection and deselection. Switching between the two
			// buttons therefore calls trySetPowerFrequency once for each button.
			btn50hz.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					trySetPowerFrequency(1);
				}
			});
			btn60hz.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					trySetPowerFrequency(2);
				}
			});

			// Grouping the buttons makes selecting one deselect the other.
			ButtonGroup btngr = new ButtonGroup();
			btngr.add(btn60hz);
			btngr.add(btn50hz);

			cameraSelection.add(btn60hz);
			btn60hz.setBounds(135, 80, 70, 20);


			cameraSelection.add(btn50hz);
			btn50hz.setBounds(200, 80, 70, 20);




			cameraSelection.add(labelContrast);
			labelContrast.setBounds(35, 100, 200, 20);
			// The contrast, gamma, hue, saturation and sharpness sliders use only the HelloJni
			// path. getDefaultCameraSetting disables them for network cameras. Each change,
			// including each step of a drag, also rewrites camera_config.xml when Keep camera
			// settings is ticked.
			sliderContrast = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderContrast.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					CameraArg cameraArg = new CameraArg(sliderContrast.getValue(), "");
					HelloJni.ctrlCamera(selectedCam, "setContrast", cameraArg);
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			cameraSelection.add(sliderContrast);
			sliderContrast.setBounds(135, 100, 140, 20);

			cameraSelection.add(labelGamma);
			labelGamma.setBounds(35, 120, 200, 20);
			sliderGamma = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderGamma.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					CameraArg cameraArg = new CameraArg(sliderGamma.getValue(), "");
					HelloJni.ctrlCamera(selectedCam, "setGamma", cameraArg);
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			cameraSelection.add(sliderGamma);
			sliderGamma.setBounds(135, 120, 140, 20);

			cameraSelection.add(labelHue);
			labelHue.setBounds(35, 140, 200, 20);
			sliderHue = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderHue.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					CameraArg cameraArg = new CameraArg(sliderHue.getValue(), "");
					HelloJni.ctrlCamera(selectedCam, "setHue", cameraArg);
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			cameraSelection.add(sliderHue);
			sliderHue.setBounds(135, 140, 140, 20);

			cameraSelection.add(labelSaturation);
			labelSaturation.setBounds(35, 160, 200, 20);
			sliderSaturation = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderSaturation.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					CameraArg cameraArg = new CameraArg(sliderSaturation.getValue(), "");
					HelloJni.ctrlCamera(selectedCam, "setSaturation", cameraArg);
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			cameraSelection.add(sliderSaturation);
			sliderSaturation.setBounds(135, 160, 140, 20);

			cameraSelection.add(labelSharpness);
			labelSharpness.setBounds(35, 180, 200, 20);
			sliderSharpness = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderSharpness.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					CameraArg cameraArg = new CameraArg(sliderSharpness.getValue(), "");
					HelloJni.ctrlCamera(selectedCam, "setSharpness", cameraArg);
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			cameraSelection.add(sliderSharpness);
			sliderSharpness.setBounds(135, 180, 140, 20);

			cameraSelection.add(btnDefaultUVC);
			btnDefaultUVC.setBounds(110, 220, 100, 20);



			zoomSelection.setLayout(null);
			JLabel labelZoom = new JLabel("Zoom");
			labelZoom.setForeground(Color.yellow);
			zoomSelection.add(labelZoom);
			labelZoom.setBounds(35, 15, 200, 20);
			// Zoom factor range is 1 to 12, starting at 1. The constructor values 0 to 100 are
			// overridden right away.
			sliderZoom = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderZoom.setMaximum(12);
			sliderZoom.setMinimum(1);
			sliderZoom.setValue(1);
			// Resizes imgLabel for the new factor and shows or hides the minimap. It then moves
			// imgLabel so that the point at the panel's center stays centered. The result is
			// clamped so the image edge never moves inside the panel.
			sliderZoom.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {

					// The previous factor is kept so that the pan offset can be rescaled from it.
					float old_zoomScale = zoomScale;
					zoomScale = sliderZoom.getValue();
					int changeW = mainLayeredContainer.getWidth();
					int changeH = mainLayeredContainer.getHeight();



					refresh_imgLabelSize();

					if( sliderZoom.getValue() > 1 )
					{
						// resize small window absolute size to match the right aspect ratio
						int newSmallH = ((zoomSmallWindow.getWidth() * imgLabel.getHeight()) / imgLabel.getWidth());
						zoomSmallWindow.setPreferredSize(new Dimension(zoomSmallWindow.getWidth(), newSmallH ));
						zoomSmallWindow.setSize(zoomSmallWindow.getWidth(), newSmallH);

						zoom_panel_layer.setVisible(true);
						zoomSmallWindow.zoomScale = zoomScale;
					}
					else
					{
						zoom_panel_layer.setVisible(false);
					}


					// Coming from zoom 1, there is no earlier pan, so the view is centered. With a
					// panel 1000 wide zoomed to 2, the x location becomes -(1 * 1000 / 2) = -500,
					// which shows the middle half of the 2000 px image.
					if( old_zoomScale == 1.0f )
					{
						// first time zoom in

						imgLabel.setLocation( -(int)((zoomScale-1.0f)*imgLabelPanel.getWidth()/2f), -(int)((zoomScale-1.0f)*imgLabelPanel.getHeight()/2f) );
						refreshZoomSmallWindow();
					}
					else
					{
						// following zooming step

						int shift_X = -(int) imgLabel.getLocation().getX() ;
						// Rescales the offset of the viewed center. With width 1000, going from
						// zoom 2 to 3 at shift 500 gives (500 + 500) * 3 / 2 - 500 = 1000, so the
						// location becomes -1000, which is the center of the 3000 px image.
						int new_shift_X = -(int)( (((shift_X + imgLabelPanel.getWidth()/2)*zoomScale) / old_zoomScale) - imgLabelPanel.getWidth()/2 );
						// Valid locations run from 0 down to -(zoomScale - 1) * width. At zoom 3
						// and width 1000 that is 0 to -2000, so the image edge never enters the
						// panel.
						if(  new_shift_X > 0 ) new_shift_X = 0;
						else if( new_shift_X < -((zoomScale-1.0f)*imgLabelPanel.getWidth()) ) new_shift_X = (int) -((zoomScale-1.0f)*imgLabelPanel.getWidth());

						int shift_Y = -(int) imgLabel.getLocation().getY() ;
						int new_shift_Y = -(int)( (((shift_Y + imgLabelPanel.getHeight()/2)*zoomScale) / old_zoomScale) - imgLabelPanel.getHeight()/2 );
						if(  new_shift_Y > 0 ) new_shift_Y = 0;
						else if( new_shift_Y < -((zoomScale-1.0f)*imgLabelPanel.getHeight()) ) new_shift_Y = (int) -((zoomScale-1.0f)*imgLabelPanel.getHeight());

						imgLabel.setLocation( new_shift_X, new_shift_Y );

						refreshZoomSmallWindow();

					}
				}
			});
			sliderZoom.setBackground(new Color (0,0,0,0));
			zoomSelection.add(sliderZoom);
			sliderZoom.setBounds(75, 50, 170, 20);

			// The minus and plus buttons step the slider by 1 and only within its limits. The
			// slider's own listener then does the zooming.
			JLabel zoomMinus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/control_reduce.png"))));
			zoomSelection.add(zoomMinus);
			zoomMinus.setBounds(45, 45, 30, 30);
			zoomMinus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					int zoomNowVal = sliderZoom.getValue();
					if ((zoomNowVal-1) >= sliderZoom.getMinimum() ) {
						sliderZoom.setValue(zoomNowVal-1);
					}
				}
			});

			JLabel zoomPlus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/control_increase.png"))));
			zoomSelection.add(zoomPlus);
			zoomPlus.setBounds(245, 45, 30, 30);
			zoomPlus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					int zoomNowVal = sliderZoom.getValue();
					if ((zoomNowVal+1) <= sliderZoom.getMaximum() ) {
						sliderZoom.setValue(zoomNowVal+1);
					}
				}
			});


			JLabel labelMirror = new JLabel("Mirror");
			labelMirror.setForeground(Color.yellow);
			horizontalFlip = new JCheckBox("Horizontal");
			verticalFlip = new JCheckBox("Vertical");
			rotateSelection.setLayout(null);
			rotateSelection.add(labelMirror);
			labelMirror.setBounds(35, 15, 200, 10);
			rotateSelection.add(horizontalFlip);
			horizontalFlip.setBackground (new Color (0,0,0,0));
			horizontalFlip.setForeground(Color.white);
			horizontalFlip.setBounds(35, 35, 200, 20);
			rotateSelection.add(verticalFlip);
			verticalFlip.setBackground (new Color (0,0,0,0));
			verticalFlip.setForeground(Color.white);
			verticalFlip.setBounds(35, 55, 200, 20);
			// Both mirror boxes recompute imgFlipSetting through applyRotate on every change.
			horizontalFlip.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					applyRotate();
				}
			});
			verticalFlip.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					applyRotate();
				}
			});
			JSeparator horiLineRotate = new JSeparator(SwingConstants.HORIZONTAL);
			rotateSelection.add(horiLineRotate);

			horiLineRotate.setForeground(Color.white);
			horiLineRotate.setBounds(35, 80, 250, 2);

			JButton btnDefaultRotate = new JButton("Default");
			rotateSelection.add(btnDefaultRotate);
			btnDefaultRotate.setBounds(110, 90, 100, 20);
			// Unticking each box runs applyRotate through its listener. The explicit save
			// afterwards also covers the case where both boxes were already unticked and no
			// listener ran.
			btnDefaultRotate.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					horizontalFlip.setSelected(false);
					verticalFlip.setSelected(false);

					// keep camera setting
					check_to_keepCameraSetting();
				}
			});





			// The radio buttons themselves are added by refreshResolutionList for each camera.
			resolutionSelection.setLayout(null);
			JLabel labelResolution = new JLabel("Resolution");
			labelResolution.setForeground(Color.yellow);
			resolutionSelection.add(labelResolution);
			labelResolution.setBounds(35, 15, 200, 10);


			evSelection.setLayout(null);
			JLabel labelEV = new JLabel("Exposure");
			labelEV.setForeground(Color.yellow);
			evSelection.add(labelEV);
			labelEV.setBounds(35, 15, 200, 20);
			sliderEV = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderEV.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Values set by the polling thread arrive with ignoreEvent raised.
					if(ignoreEvent) return;
					CameraArg cameraArg = new CameraArg(sliderEV.getValue(), "");

					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("setExposure", cameraArg);
					}
					else {
						HelloJni.ctrlCamera(selectedCam, "setExposure", cameraArg);
					}
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			sliderEV.setBackground(new Color (0,0,0,0));

			// Sends setEVLock with 1 or 0. The polling thread never reads this state back from the
			// device.
			chkExpLck = new JCheckBox("Exp Lock");
			chkExpLck.setBackground (new Color (0,0,0,0));
			chkExpLck.setForeground(Color.white);
			chkExpLck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					CameraArg cameraArg;
					if (chkExpLck.isSelected()) {
						cameraArg = new CameraArg(1, "evLock");
					} else {
						cameraArg = new CameraArg(0, "evLock");
					}

					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("setEVLock", cameraArg);
					}
					else {
						HelloJni.ctrlCamera(selectedCam, "setEVLock", cameraArg);
					}
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});


			evSelection.add(chkExpLck);
			chkExpLck.setBounds(200, 15, 100, 20);
			evSelection.add(sliderEV);
			sliderEV.setBounds(75, 50, 170, 20);

			JLabel evMinus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/control_reduce.png"))));
			evSelection.add(evMinus);
			evMinus.setBounds(45, 45, 30, 30);
			evMinus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					int evNowVal = sliderEV.getValue();
					if ((evNowVal-1) >= sliderEV.getMinimum() ) {
						sliderEV.setValue(evNowVal-1);
					}
				}
			});

			JLabel evPlus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/control_increase.png"))));
			evSelection.add(evPlus);
			evPlus.setBounds(245, 45, 30, 30);
			evPlus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					int evNowVal = sliderEV.getValue();
					if ((evNowVal+1) <= sliderEV.getMaximum() ) {
						sliderEV.setValue(evNowVal+1);
					}
				}
			});




			wbSelection.setLayout(null);
			JLabel labelWB = new JLabel("White Balance");
			labelWB.setForeground(Color.yellow);
			wbSelection.add(labelWB);
			labelWB.setBounds(35, 15, 200, 20);
			sliderWB = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderWB.setBackground(new Color(0,0,0,0));
			sliderWB.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					CameraArg cameraArg = new CameraArg(sliderWB.getValue(), "");
					// Values set by polling or during load with ignoreEvent raised are not sent. A
					// value from the user sends setWB for a network camera or through HelloJni for
					// a local one.
					if(!ignoreEvent) {

						if( selectedCam instanceof NetCamera ) {
							// Ticking WB Lock before sending the value runs the lock box's
							// listener, which sends setWBLock 1 first when the box was unticked,
							// so the manual value is not overridden by auto white balance.
							chkWB_Lck.setSelected(true);
							((NetCamera)selectedCam).ctrlCamera("setWB", cameraArg);
						}
						else {
							chkWB_Lck.setSelected(true);
							HelloJni.ctrlCamera(selectedCam, "setWB", cameraArg);
						}


						// keep camera setting
						check_to_keepCameraSetting();
					}
				}
			});
			chkWB_Lck = new JCheckBox("WB Lock");
			chkWB_Lck.setBackground (new Color (0,0,0,0));
			chkWB_Lck.setForeground(Color.white);
			// Sends setWBLock with 1 or 0 to either kind of camera and then saves the camera
			// settings.
			chkWB_Lck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					CameraArg cameraArg;
					if (chkWB_Lck.isSelected()) {
						cameraArg = new CameraArg(1, "wbLock");
					} else {
						cameraArg = new CameraArg(0, "wbLock");
					}

					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("setWBLock", cameraArg);
					}
					else {
						HelloJni.ctrlCamera(selectedCam, "setWBLock", cameraArg);
					}

					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			wbSelection.add(chkWB_Lck);
			chkWB_Lck.setBounds(200, 15, 100, 20);


			wbSelection.add(sliderWB);
			sliderWB.setBounds(75, 50, 170, 20);

			JLabel wbMinus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/wb_k5m.png"))));
			wbSelection.add(wbMinus);
			wbMinus.setBounds(45, 45, 30, 30);
			wbMinus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					int wbNowVal = sliderWB.getValue();

					// Steps by 100 in both directions. JSlider clamps the value to its range, so a
					// click at either end has no effect.
					sliderWB.setValue(wbNowVal - 100);
				}
			});

			JLabel wbPlus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/wb_k1m.png"))));
			wbSelection.add(wbPlus);
			wbPlus.setBounds(245, 45, 30, 30);
			wbPlus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					int wbNowVal = sliderWB.getValue();

					sliderWB.setValue(wbNowVal + 100);
				}
			});



			focusSelection.setLayout(null);
			JLabel labelFocus = new JLabel("Focus");
			labelFocus.setForeground(Color.yellow);
			focusSelection.add(labelFocus);
			labelFocus.setBounds(35, 15, 200, 20);
			afc_btn = new JRadioButton("AF-C");
			afs_btn = new JRadioButton("AF-S");
			afc_btn.setBackground (new Color (0,0,0,0));
			afc_btn.setForeground(Color.white);
			afs_btn.setBackground (new Color (0,0,0,0));
			afs_btn.setForeground(Color.white);
			afc_btn.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only the newly selected button sends setFocusType, with 1 for AF-C and 0 for
					// AF-S. The save afterwards runs on deselection as well.
					if (afc_btn.isSelected()) {
						CameraArg cameraArg;
						cameraArg = new CameraArg(1, "setFocusType");

						if( selectedCam instanceof NetCamera ) {
							((NetCamera)selectedCam).ctrlCamera("setFocusType", cameraArg);
						}
						else {
							HelloJni.ctrlCamera(selectedCam, "setFocusType", cameraArg);
						}
					}
					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			afs_btn.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (afs_btn.isSelected()) {
						CameraArg cameraArg;
						cameraArg = new CameraArg(0, "setFocusType");

						if( selectedCam instanceof NetCamera ) {
							((NetCamera)selectedCam).ctrlCamera("setFocusType", cameraArg);
						}
						else {
							HelloJni.ctrlCamera(selectedCam, "setFocusType", cameraArg);
						}
					}

					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			ButtonGroup btngr2 = new ButtonGroup();
			btngr2.add(afc_btn);
			btngr2.add(afs_btn);
			focusSelection.add(afc_btn);
			focusSelection.add(afs_btn);
			afc_btn.setBounds(250, 15, 70, 20);
			afs_btn.setBounds(320, 15, 70, 20);


			sliderFocus = new MyJSlider(JSlider.HORIZONTAL, 0, 100, 50);
			sliderFocus.setBackground(new Color (0,0,0,0));
			sliderFocus.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if(!ignoreEvent) {
						// Like the WB slider, a user change ticks Manual Focus before sending the
						// value, so the lock command reaches the device ahead of setFocus.
						CameraArg cameraArg = new CameraArg(sliderFocus.getValue(), "manual");

						if( selectedCam instanceof NetCamera ) {
							chkFocus_Manual.setSelected(true);
							((NetCamera)selectedCam).ctrlCamera("setFocus", cameraArg);
						}
						else {
							chkFocus_Manual.setSelected(true);
							HelloJni.ctrlCamera(selectedCam, "setFocus", cameraArg);
						}

						// keep camera setting
						check_to_keepCameraSetting();
					}
				}
			});

			// Sends setFocusLock with 1 and "manualFocus" when ticked, or 0 and "autoFocus" when
			// unticked.
			chkFocus_Manual = new JCheckBox("Manual Focus");
			chkFocus_Manual.setBackground (new Color (0,0,0,0));
			chkFocus_Manual.setForeground(Color.white);
			chkFocus_Manual.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					CameraArg cameraArg;
					if (chkFocus_Manual.isSelected()) {
						cameraArg = new CameraArg(1, "manualFocus");
					} else {
						cameraArg = new CameraArg(0, "autoFocus");
					}


					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("setFocusLock", cameraArg);
					}
					else {
						HelloJni.ctrlCamera(selectedCam, "setFocusLock", cameraArg);
					}

					// keep camera setting
					check_to_keepCameraSetting();
				}
			});
			focusSelection.add(chkFocus_Manual);
			chkFocus_Manual.setBounds(100, 15, 150, 20);

			focusSelection.add(sliderFocus);
			sliderFocus.setBounds(75, 50, 170, 20);

			JLabel focusMinus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/mf_long.png"))));
			focusSelection.add(focusMinus);
			focusMinus.setBounds(45, 45, 30, 30);
			focusMinus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					// The focus minus and plus buttons step by 10 and rely on the slider to clamp
					// the value.
					int focusNowVal = sliderFocus.getValue();
					sliderFocus.setValue(focusNowVal - 10);
				}
			});

			JLabel focusPlus = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/left_tool_menu/sub/mf_short.png"))));
			focusSelection.add(focusPlus);
			focusPlus.setBounds(245, 45, 30, 30);
			focusPlus.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked( MouseEvent e )
				{
					int focusNowVal = sliderFocus.getValue();
					sliderFocus.setValue(focusNowVal + 10);
				}
			});


			tool3_panel.add(cameraSelection);
			tool3_panel.add(zoomSelection);
			tool3_panel.add(rotateSelection);
			tool3_panel.add(resolutionSelection);
			tool3_panel.add(evSelection);
			tool3_panel.add(wbSelection);
			tool3_panel.add(focusSelection);
			tool3_panel.add(filterSelection);


			mainLayeredContainer.add(tool3_panel, new Integer(4));



			// Full-window layer whose BorderLayout keeps the snapshot and record bar centered
			// along the bottom edge.
			mainTool_panel = new JPanel();
			mainTool_panel.setSize(default_app_width, default_app_height);
			mainTool_panel.setLayout( new BorderLayout() );
			mainTool_panel.setBackground (new Color (0,0,0,0));
			mainTool_panel.setOpaque (false );

			// ------ layer in panel
			JPanel mainTool_panel_layer2 = new JPanel();
			mainTool_panel_layer2.setBackground (new Color (0,0,0,0));
			mainTool_panel_layer2.setOpaque (false);


			mainTool_panel.add(mainTool_panel_layer2, BorderLayout.SOUTH);

			JLabel snapShotBtn = new JLabel( new ImageIcon(img_snapshot) );
			snapShotBtn.setSize(60, 60);
			mainTool_panel_layer2.add(snapShotBtn);


			JLabel recordVideoBtn = new JLabel( new ImageIcon(img_recordVideo) );
			recordVideoBtn.setSize(60, 60);
			mainTool_panel_layer2.add(recordVideoBtn);

			videoTime = new JLabel( "00:00:00" );
			videoTime.setSize(150, 30);
			videoTime.setForeground(Color.YELLOW);
			mainTool_panel_layer2.add(videoTime);
			videoTime.setVisible(false);


			snapShotBtn.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked (MouseEvent e)
				{
					// do snapshot
					doSnapShot();
				}
			});

			// Toggles recording on the videoRecording flag. Starting builds an unused file name,
			// configures and starts the recorder, and then starts the timer and the audio thread.
			// Stopping reverses this, stopping audio before the recorder.
			recordVideoBtn.addMouseListener( new MouseAdapter(){
				@Override
				public void mouseClicked (MouseEvent e)
				{
					// do video recording
					if ( videoRecording == false ) {
						try {
							String baseName = getSaveFileName();

							// getSaveFileName returns an empty name when the folder dialog is
							// cancelled, and in that case recording does not start.
							if( baseName != "" ) {

								String extension = ".mp4";
								int counter = 1;
								String targetFilePath = baseName + extension;

								File outputFile = new File(targetFilePath);
								// Adds a numbered suffix until the name is free. If x.mp4 and
								// x-1.mp4 both exist, the file becomes x-2.mp4.
								while (outputFile.exists()) {
									targetFilePath = baseName + "-" + (counter++) + extension;
									outputFile = new File(targetFilePath);
								}


								// "None" is index 1 of audioDeviceList. Choosing it makes the
								// recorder video-only.
								int audioChannel = 2;

								// if audio device selected as none, then no need to input audio
								if(audioDeviceList.getSelectedIndex() == 1)
									audioChannel = 0;


								// The frame size is taken from the current image. A later
								// resolution change makes the stream thread allocate a new image
								// of another size.
								recorder = new FFmpegFrameRecorder(targetFilePath, image.getWidth(), image.getHeight(), audioChannel);
								recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
								recorder.setVideoQuality(2);
								recorder.setFrameRate(30.0);
								recorder.setVideoOption("tune", "zerolatency");
								recorder.setVideoOption("preset", "ultrafast");
								recorder.setVideoOption("crf", "28");
								recorder.setGopSize(30);

								// AAC stereo is configured whenever audio is not "None", even if
								// startGrabAudioThread later finds no device and never sends
								// samples.
								if(audioDeviceList.getSelectedIndex() != 1) {
									recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
									recorder.setAudioChannels(2);
									recorder.setAudioOption("crf", "0");
								}
								// Started before the recording is shown and before any frame or sample
								// reaches it; a recorder that fails to start leaves the button as it was.
								recorder.start();
								recordVideoBtn.setIcon( new ImageIcon(img_recordVideo_stop) );

								try {
									Thread.sleep(500);
								} catch (java.lang.InterruptedException ex) {
								}
								// The counter is zeroed before the timer starts. videoRecording
								// goes true only after the recorder has started, so the stream
								// thread never records into a recorder that has not started.
								videoRecordTotalSec = 0;
								videoTimer = new Timer();
								videoTimer.scheduleAtFixedRate(new VideoTimerDisplay(), 500, 1000);
								videoRecording = true;



								// Audio capture starts last, once the recorder is running and
								// videoRecording is set.
								if(audioDeviceList.getSelectedIndex() != 1) {
									startGrabAudioThread();
								}



							}
						} catch (FrameRecorder.Exception e1) {
							e1.printStackTrace();
						}

					}
					else {

						// Clears videoRecording first so the stream thread stops handing frames to
						// the recorder. It then shuts down the audio executor and closes the
						// capture line. Together with the 500 ms wait, this has writers stop
						// before the recorder is stopped and released.
						try {
							recordVideoBtn.setIcon( new ImageIcon(img_recordVideo) );
							videoTimer.cancel();
							videoTime.setVisible(false);
							videoRecording = false;

							captureAudio = false;

							// exec and myLine stay null when no audio was captured, so both are
							// checked before use.
							if(exec != null)
								if(!exec.isShutdown())
									exec.shutdown();

							if(myLine != null)
								if(myLine.isOpen())
									myLine.close();



							Thread.sleep(500);


							// Stopping finishes the file and releasing frees the native encoder.
							// The timestamps then reset so that the next recording starts from
							// zero.
							recorder.stop();
							recorder.release();
							startTime = 0;
							videoTS = 0;
							audioTS = 0;


						}
						catch(Exception exp) {
							exp.printStackTrace();
						}


					}

				}
			});


			mainLayeredContainer.add(mainTool_panel, new Integer(5));

			// Every size change of the container runs refreshAppSize, which redoes the letterbox
			// layout and stretches all overlay layers.
			mainLayeredContainer.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent componentEvent) {
					refreshAppSize();
				}
			});

			gridPanel = new GridPanel();
			gridPanel.setSize(default_app_width, default_app_height);
			gridPanel.setBackground(new Color(0,0,0,0));
			gridPanel.setOpaque(false);

			mainLayeredContainer.add(gridPanel, new Integer(6));


			// A GridBagLayout with default constraints centers the single focus label, whatever
			// its preferred size.
			focusStatusPanel = new JPanel();
			focusStatusPanel.setSize(default_app_width, default_app_height);
			focusStatusPanel.setBackground(new Color(0,0,0,0));
			focusStatusPanel.setOpaque(false);
			focusStatusPanel.setLayout(new GridBagLayout());
			focusStatusLabel = new FocusStatusLabel();
			focusStatusLabel.setVisible(false);

			focusStatusLabel.setPreferredSize(new Dimension(240, 180));
			focusStatusPanel.add(focusStatusLabel, new GridBagConstraints());
			mainLayeredContainer.add(focusStatusPanel, new Integer(7));


			// Centers settingSelection horizontally at the top of layer 8.
			settingJPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			settingJPanel.setSize(default_app_width, default_app_height);
			settingJPanel.setBackground(new Color(0,0,0,0));
			settingJPanel.setOpaque(false);

			settingJPanel.add(settingSelection);

			mainLayeredContainer.add(settingJPanel, new Integer(8));



			// Pans the zoomed image by the pointer's movement in screen coordinates. Screen
			// positions do not change when imgLabel itself moves, so the delta stays correct.
			// Before the minimap follows, the location is clamped to between -(zoomScale - 1) *
			// width and 0.
			imgLabel.addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {

					// Without zoom there is nothing to pan. zoomMouseDragStartPt is also only set
					// by a press while zoomed.
					if( zoomScale == 1.0f ) return;

					// drag the zoomed image start
					Point zoomMouseDragPt = MouseInfo.getPointerInfo().getLocation();

					int deltaX = (int) ( zoomMouseDragPt.getX() - zoomMouseDragStartPt.getX() );
					int deltaY = (int) ( zoomMouseDragPt.getY() - zoomMouseDragStartPt.getY() );


					int reloc_X = (int)(imgLabel.getLocation().getX() + deltaX );
					if( reloc_X > 0 ) reloc_X = 0;
					else if( reloc_X < -((zoomScale-1.0f)*imgLabelPanel.getWidth()) ) reloc_X = (int) -((zoomScale-1.0f)*imgLabelPanel.getWidth());

					int reloc_Y = (int)(imgLabel.getLocation().getY() + deltaY );
					if( reloc_Y > 0 ) reloc_Y = 0;
					else if( reloc_Y < -((zoomScale-1.0f)*imgLabelPanel.getHeight()) ) reloc_Y = (int) -((zoomScale-1.0f)*imgLabelPanel.getHeight());


					imgLabel.setLocation( reloc_X, reloc_Y );
					refreshZoomSmallWindow();

					// The start point advances on every step, so the next delta counts only the
					// movement since this event.
					zoomMouseDragStartPt = zoomMouseDragPt;


					demo.getContentPane().repaint();
					// drag the zoomed image end



				}

				public void mouseMoved(MouseEvent e) {


				}
			});





			imgLabel.addMouseListener(new MouseListener() {

				public void mouseClicked(MouseEvent arg0) {
				}

				public void mouseEntered(MouseEvent arg0) {
				}

				public void mouseExited(MouseEvent arg0) {
				}

				// Records where the drag starts, but only while zoomed.
				public void mousePressed(MouseEvent e) {
					if( zoomScale == 1.0f ) return;

					zoomMouseDragStartPt = MouseInfo.getPointerInfo().getLocation();




				}

				public void mouseReleased(MouseEvent e) {
				}

			});



			// The preferred size is a starting value. The zoom slider listener later sets the
			// height from the image aspect ratio.
			zoomSmallWindow = new ZoomSmallWindow();

			zoomSmallWindow.setPreferredSize(new Dimension(320, 180));
			// Drags the highlighted region within the minimap and moves the main image to match.
			// The region is clamped so that its size, the minimap size divided by zoomScale, stays
			// inside. The shift then maps back to a location of -(shift * zoomScale * width /
			// minimap width).
			zoomSmallWindow.addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					if( zoomSmallWindow.startDraging )
					{
						Point npwMousePt = zoomSmallWindow.getMousePosition();
						zoomSmallWindow.origin_shift_x += ( npwMousePt.x - zoomSmallWindow.zoomSmallWindowMouseDragStartPt.x );
						zoomSmallWindow.origin_shift_y += ( npwMousePt.y - zoomSmallWindow.zoomSmallWindowMouseDragStartPt.y );


						// At zoom 2 in a 320 px minimap the region is 160 wide, so origin_shift_x
						// is held between 0 and 160.
						if( zoomSmallWindow.origin_shift_x <= 0 )
							zoomSmallWindow.origin_shift_x = 0;
						else if( ( zoomSmallWindow.origin_shift_x + zoomSmallWindow.getWidth()/zoomSmallWindow.zoomScale ) >= zoomSmallWindow.getWidth() )
							zoomSmallWindow.origin_shift_x = (int)( zoomSmallWindow.getWidth() - zoomSmallWindow.getWidth()/zoomSmallWindow.zoomScale );

						if( zoomSmallWindow.origin_shift_y <= 0 )
							zoomSmallWindow.origin_shift_y = 0;
						else if( ( zoomSmallWindow.origin_shift_y + zoomSmallWindow.getHeight()/zoomSmallWindow.zoomScale ) >= zoomSmallWindow.getHeight() )
							zoomSmallWindow.origin_shift_y = (int)( zoomSmallWindow.getHeight() - zoomSmallWindow.getHeight()/zoomSmallWindow.zoomScale );

						int zoomW = zoomSmallWindow.getWidth();
						int zoomH = zoomSmallWindow.getHeight();

						// With shift 80, zoom 2, width 1000 and a 320 px minimap, the location is
						// -(80 * 2000 / 320) = -500. refreshZoomSmallWindow computes the inverse.
						int new_imgLabelX = -(int)( (zoomSmallWindow.origin_shift_x * (zoomScale*imgLabelPanel.getWidth() )) /zoomW );
						int new_imgLabelY = -(int)( (zoomSmallWindow.origin_shift_y * (zoomScale*imgLabelPanel.getHeight() )) /zoomH  );

						imgLabel.setLocation( new_imgLabelX, new_imgLabelY );

						zoomSmallWindow.zoomSmallWindowMouseDragStartPt = npwMousePt;
					}
				}

				public void mouseMoved(MouseEvent e) {

				}
			});



			zoomSmallWindow.addMouseListener(new MouseListener() {

				public void mouseClicked(MouseEvent arg0) {
				}

				public void mouseEntered(MouseEvent arg0) {
				}

				public void mouseExited(MouseEvent arg0) {
				}

				// A drag starts only when the press lands inside the highlighted region, so clicks
				// elsewhere in the minimap do nothing.
				public void mousePressed(MouseEvent e) {

					Point tmpPt = zoomSmallWindow.getMousePosition();

					// only when the mouse in current displayed region
					if(
							tmpPt.getX() >= zoomSmallWindow.origin_shift_x &&
									( tmpPt.getX() <= ( zoomSmallWindow.origin_shift_x+zoomSmallWindow.getWidth()/zoomSmallWindow.zoomScale ))
					)
					{
						if(
								tmpPt.getY() >= zoomSmallWindow.origin_shift_y &&
										( tmpPt.getY() <= ( zoomSmallWindow.origin_shift_y+zoomSmallWindow.getHeight()/zoomSmallWindow.zoomScale ))
						) {
							zoomSmallWindow.startDraging = true;
							zoomSmallWindow.zoomSmallWindowMouseDragStartPt = tmpPt;
						}
					}


				}

				// Releasing ends any minimap drag, whether it started inside the region or not.
				public void mouseReleased(MouseEvent e) {
					zoomSmallWindow.startDraging = false;
				}

			});



			zoom_panel_layer = new JPanel();
			zoom_panel_layer.setLayout(new FlowLayout(FlowLayout.LEFT));
			zoom_panel_layer.add(zoomSmallWindow);
			zoom_panel_layer.setBackground (new Color (0,0,0,0));
			// The 60 px left inset matches toolPanel's width, so the minimap sits just right of
			// the left menu.
			zoom_panel_layer.setBorder (BorderFactory.createEmptyBorder (0, 60, 0, 0));
			zoom_panel_layer.setVisible(false);


			tool4_panel = new JPanel();
			tool4_panel.setSize(default_app_width, default_app_height);
			tool4_panel.setLayout( new BorderLayout() );
			tool4_panel.setBackground (new Color (0,0,0,0));
			tool4_panel.setOpaque (false);

			tool4_panel.add( zoom_panel_layer, BorderLayout.SOUTH);

			mainLayeredContainer.add(tool4_panel, new Integer(9));



			// Login layer. Its visibility is changed only by the form's own buttons in this class.
			netCameraLoginPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			netCameraLoginPanel.setSize(default_app_width, default_app_height);
			netCameraLoginPanel.setBackground(new Color(0,0,0,0));
			netCameraLoginPanel.setOpaque(false);

			netCameraLoginPanel.add(netCameraLoginSelection);

			mainLayeredContainer.add(netCameraLoginPanel, new Integer(10));


			netCameraLoginPanel.setVisible(false);



		} catch ( Exception e ) {
			e.printStackTrace();
		}



		// ============================================================================= menu panel end







		demo.getContentPane().removeAll();
		// Removes whatever the window showed before, such as the license page, then places the
		// layered container in the center so that it fills the window and receives resize events.
		demo.getContentPane().setLayout( new BorderLayout() );
		demo.getContentPane().setBackground (Color.BLACK);
		demo.getContentPane().add("Center", mainLayeredContainer);
		// set the window's name
		demo.setTitle("Visualizer");
		demo.getContentPane().validate();




		demo.setVisible(true);



		// Runs only when an item becomes selected. It resets zoom, stops the polling thread, and
		// stops the previous camera's stream while selectedCam still refers to it. Then it
		// switches selectedCam, fetches the resolutions, sets the LED button's visibility, and
		// rebuilds the resolution list, which starts the new stream.
		cameraList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {

					// Zoom is reset first because layouts and minimap positions from the old
					// camera would not fit the new image.
					sliderZoom.setValue(1);

					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~");
					// stop previous thread
					if( pollingCameraStatusThread != null )
					{
						pollingCameraStatusThread.interrupt();
						pollingCameraStatusThread = null;
						stopPolling = true;
						System.out.println("stopPolling = true------------------");
					}

					// remove previous selected camera unique callback
					try {

						// A network stream stops on its own thread by seeing stopNetCamera. A
						// local camera's frames stop when its stream callback is removed.
						// Exceptions here are ignored so that the switch continues, including on
						// the first selection when selectedCam is still null.
						if( selectedCam instanceof NetCamera ) {
							stopNetCamera = true;
						}
						else {
							HelloJni.removeStreamCallbackRef(selectedCam,null);
						}
					}
					catch(Exception exp){
					}

					// get camera resolution
					selectedCam = (Camera)cameraList.getSelectedItem();
					System.out.println(selectedCam.toString());

					if( selectedCam instanceof NetCamera ) {
						resolutions = ((NetCamera)selectedCam).getResolutions();
					}
					else {
						resolutions = HelloJni.getResolutions(selectedCam);
					}




					if( cameraList.getItemCount() != 0 )
					{
						// Network cameras always show the LED button. Local cameras show it only
						// for the listed product ids.
						if( selectedCam instanceof NetCamera )
							ledBtn.setVisible(true);
						else
						{
							if(selectedCam.devicePid == 0xD020 || selectedCam.devicePid == 0xD021
									|| selectedCam.devicePid == 0xD120 || selectedCam.devicePid == 0xD121
									|| selectedCam.devicePid == 0xD002 || selectedCam.devicePid == 0xD004)
								ledBtn.setVisible(true);
							else
								ledBtn.setVisible(false);
						}
					}

					// Rebuilding the list selects "1920 x 1080" when the camera offers it, and
					// that selection's listener starts streaming.
					refreshResolutionList();

				}
			}
		});



		// The combo box constructor already selects item 0, so setSelectedIndex(0) changes nothing
		// and does not fire the listener above. The same steps are therefore repeated here by hand
		// for the first camera.
		if( cameraList.getItemCount() != 0 )
		{
			cameraList.setSelectedIndex(0);
			selectedCam = (Camera)cameraList.getSelectedItem();
			if( selectedCam instanceof NetCamera ) {
				resolutions = ((NetCamera)selectedCam).getResolutions();
			}
			else {
				resolutions = HelloJni.getResolutions(selectedCam);
			}


			if( cameraList.getItemCount() != 0 )
			{
				if( selectedCam instanceof NetCamera )
					ledBtn.setVisible(true);
				else
				{
					if(selectedCam.devicePid == 0xD020 || selectedCam.devicePid == 0xD021
							|| selectedCam.devicePid == 0xD120 || selectedCam.devicePid == 0xD121
							 || selectedCam.devicePid == 0xD002 || selectedCam.devicePid == 0xD004)
						ledBtn.setVisible(true);
					else
						ledBtn.setVisible(false);
				}
			}

			refreshResolutionList();

		}

		// is_initLoading stays raised until the end of init. Slider and checkbox listeners that
		// run while the settings load therefore skip check_to_keepCameraSetting and do not rewrite
		// camera_config.xml with half-loaded values.
		is_initLoading = true;
		loadAppSetting();
		// Saving right after loading writes config.xml with eula_agree_ver set to appVer, so the
		// license page is not shown on the next start.
		saveAppSetting();
		check_to_loadCameraSetting();
		is_initLoading = false;
	}


	/**
	 * Starts out true, so listener calls made anywhere in init before the explicit reset are also
	 * kept from saving camera settings.
	 */
	boolean is_initLoading = true;
	/**
	 * Fits the image into the container without distortion and centers it. For example, a 1280x750
	 * container with a 1920x1080 image has a canvas aspect of 0.586, above the image's 0.5625, so
	 * the image becomes 1280x720 with y1 = 15. The method then applies the zoom and stretches each
	 * overlay layer.
	 */
	public void refreshAppSize()
	{
		int changeW = mainLayeredContainer.getWidth();
		int changeH = mainLayeredContainer.getHeight();


		int x1 = 0;
		int y1 = 0;

		int renderWidth=0;
		int renderHeight=0;
		// With no icon yet, renderWidth and renderHeight stay 0, and imgLabelPanel shrinks to 0x0
		// at the origin.
		if( imgLabel != null ) {
			if( imgLabel.getIcon() != null ) {
				int imgWidth = ((ImageIcon) imgLabel.getIcon()).getImage().getWidth(null);
				int imgHeight = ((ImageIcon) imgLabel.getIcon()).getImage().getHeight(null);
				double imgAspect = (double) imgHeight / imgWidth;

				int canvasWidth = changeW;
				int canvasHeight = changeH;
				double canvasAspect = (double) canvasHeight / canvasWidth;

				renderWidth = canvasWidth;
				renderHeight = canvasHeight;
				// A canvas that is taller than the image in proportion gets bands at top and
				// bottom. Otherwise the width is reduced and the bands appear at left and right.
				if (canvasAspect > imgAspect) {
					renderHeight = (int) (canvasWidth * imgAspect);
					y1= (canvasHeight - renderHeight)/2;
				} else {
					renderWidth = (int) (canvasHeight / imgAspect);
					x1 = (canvasWidth - renderWidth)/2;
				}

				imgLabel.setSize(renderWidth, renderHeight);
			}
		}

		// apply zoom scale
		refresh_imgLabelSize();

		// imgLabelPanel keeps the unzoomed size. The zoom code reads its width and height as the
		// size at zoom 1.
		if( imgLabelPanel != null ) {
			imgLabelPanel.setSize(renderWidth, renderHeight);
			imgLabelPanel.setLocation(x1, y1);
		}


		// toolPanel keeps its 60 px width and only matches the container's height.
		toolPanel.setSize( toolPanel.getWidth(), changeH);
		tool2_panel.setSize( changeW, changeH);
		tool3_panel.setSize( changeW, changeH);
		mainTool_panel.setSize( changeW, changeH);
		gridPanel.setSize( changeW, changeH );
		settingJPanel.setSize( changeW, changeH );
		focusStatusPanel.setSize( changeW, changeH );
		tool4_panel.setSize( changeW, changeH );


		netCameraLoginPanel.setSize(changeW, changeH);


		demo.validate();
		demo.repaint();
	}

	/**
	 * Sizes imgLabel to the letterbox fit of a canvas that is zoomScale times the container. At
	 * zoom 2, a 1280x750 container becomes 2560x1500, which fits the image at 2560x1440.
	 */
	private void refresh_imgLabelSize()
	{

		if(imgLabel != null && imgLabel.getIcon() != null ) {
			int changeW = mainLayeredContainer.getWidth();
			int changeH = mainLayeredContainer.getHeight();

			int imgWidth = ((ImageIcon) imgLabel.getIcon()).getImage().getWidth(null);
			int imgHeight = ((ImageIcon) imgLabel.getIcon()).getImage().getHeight(null);
			double imgAspect = (double) imgHeight / imgWidth;

			int canvasWidth = (int)(changeW*zoomScale);
			int canvasHeight = (int)(changeH*zoomScale);
			double canvasAspect = (double) canvasHeight / canvasWidth;

			int renderWidth = canvasWidth;
			int renderHeight = canvasHeight;
			int x1 = 0;
			int y1 = 0;
			if (canvasAspect > imgAspect) {
				renderHeight = (int) (canvasWidth * imgAspect);
				y1 = (canvasHeight - renderHeight) / 2;
			} else {
				renderWidth = (int) (canvasHeight / imgAspect);
				x1 = (canvasWidth - renderWidth) / 2;
			}

			imgLabel.setSize(renderWidth, renderHeight);
		}
	}

	/**
	 * Sends setFrequency to the local camera selected in the combo box. enum_hz 1 means 50 Hz and
	 * 2 means 60 Hz, and any other value sends nothing, although the settings are still saved.
	 */
	private void trySetPowerFrequency (int enum_hz)
	{
		Camera selectedCam = (Camera)cameraList.getSelectedItem();
		CameraArg cameraArg;

		if (enum_hz == 1) {
			cameraArg = new CameraArg(1, "");
			HelloJni.ctrlCamera(selectedCam, "setFrequency", cameraArg);
		}
		else if (enum_hz == 2) {
			cameraArg = new CameraArg(2, "");
			HelloJni.ctrlCamera(selectedCam, "setFrequency", cameraArg);
		}
		check_to_keepCameraSetting();
	}

	/**
	 * Stop flag for the network stream loop, which checks it once per frame. Setting it ends the
	 * thread after the current grab returns.
	 */
	boolean stopNetCamera = false;
	/**
	 * Holds only the most recently started stream thread.
	 */
	Thread netCameraStreamThread;



	/**
	 * Starts a thread that pulls frames from the camera's stream URL. The thread draws each frame
	 * into image, flipped per imgFlipSetting, repaints, and records it while videoRecording is
	 * true. It runs until a grab returns null, stopNetCamera is set, or an exception occurs, and
	 * the grabber is released in every case.
	 */
	private void connectNetCameraStream(NetCamera cam) {

		netCameraStreamThread = new Thread(new Runnable() {
			public void run() {

				FFmpegFrameGrabber grabber = null;
				try {

					Java2DFrameConverter conv = new Java2DFrameConverter();
					String streamUrl = cam.getStreamUrl();
					// The 300 ms pause comes before connecting, after getStreamUrl has returned.
					Thread.sleep(300);

					grabber = new FFmpegFrameGrabber(streamUrl);
					// The RTSP transport is set to UDP before start, because options only apply
					// when the connection opens.
					grabber.setOption("rtsp_transport", "udp");
					grabber.start();

					Frame frame = grabber.grab();
					while(frame != null && !stopNetCamera) {

						// While frozen, frames are still grabbed so the stream does not fall
						// behind, but they are neither drawn nor recorded.
						if(freezeStatus == "on") {
							frame = grabber.grab();
							continue;
						}

						BufferedImage newImg = conv.convert(frame);

						// check if resolution changed
						if (image == null || imgLabel.getIcon() == null || newImg.getWidth() != image.getWidth() || newImg.getHeight() != image.getHeight())
						{
							// Reached on the first frame or on a change of frame size. A new
							// buffer at the frame's size is installed into imgLabel, and
							// refreshAppSize relays out the letterbox for the new aspect ratio.
							image = null;
							image = new BufferedImage(newImg.getWidth(), newImg.getHeight(), BufferedImage.TYPE_INT_RGB);
							imgLabel.setIcon(new ImageIcon(image));

							refreshAppSize();
						}

						Graphics2D g = image.createGraphics();

						// A negative width or height in drawImage mirrors the image. Setting 1
						// flips horizontally, 2 flips vertically, and 3 does both, which is the
						// same as a 180 degree rotation.
						if (imgFlipSetting == 0) {
							g.drawImage(newImg, null, 0, 0);
						} else {
							int imgW = newImg.getWidth();
							int imgH = newImg.getHeight();
							if (imgFlipSetting == 1) {
								g.drawImage(newImg, imgW, 0, -imgW, imgH, null);
							} else if (imgFlipSetting == 2) {
								g.drawImage(newImg, 0, imgH, imgW, -imgH, null);
							} else if (imgFlipSetting == 3) {
								g.drawImage(newImg, imgW, imgH, -imgW, -imgH, null);
							}


						}
						g.dispose();
						g = null;
						newImg.flush();
						newImg = null;

						// Repaints the whole content pane so that the overlays are drawn again
						// over the new frame.
						demo.getContentPane().repaint();


						// The short sleep between frames yields the processor to other threads.
						Thread.sleep(10);
						frame = null;
						frame = grabber.grab();




						if (videoRecording) {
							// Converting image rather than the raw frame means the recording
							// includes the mirroring applied above.
							Frame prepareWriteImage = conv.convert(image);
							try {
								if (startTime == 0) {
									startTime = System.currentTimeMillis();
								}

								// Elapsed wall-clock time in microseconds. If the first frame was
								// recorded at 1000 ms and now is 1500 ms, videoTS is 500000. A
								// recorder timestamp behind that value is moved forward, so the
								// video keeps real time even when frames are dropped.
								videoTS = 1000L * (System.currentTimeMillis() - startTime);
								if (videoTS > recorder.getTimestamp()) {
									System.out.println(
											"Lip-flap correction: "
													+ videoTS + " : "
													+ recorder.getTimestamp() + " -> "
													+ (videoTS - recorder.getTimestamp()));
									recorder.setTimestamp(videoTS);
								}


								// ARGB pixel format is stated for the frame converted from image.
								recorder.record(prepareWriteImage, avutil.AV_PIX_FMT_ARGB);
							} catch (FrameRecorder.Exception recordEx) {
								recordEx.printStackTrace();
							}

						}


					}

				} catch(Exception exp) {
					System.out.println(exp);
				} finally {
					// However the loop ends, the stream connection and its buffers are released.
					try {
						if (grabber != null) grabber.release();
					} catch (Exception releaseEx) {
						System.out.println(releaseEx);
					}
				}


			}
		});
		netCameraStreamThread.start();

	}


	/**
	 * Text of the resolution picked since the last rebuild. An empty value means no pick has been
	 * made yet for this camera, which triggers loading the defaults.
	 */
	String currentResolution = "";
	/**
	 * Rebuilds the resolution radio buttons for resolutions. The list is sorted by MyComparator,
	 * with one button every 20 px. Each button restarts streaming at its resolution when selected.
	 * "1920 x 1080" is selected at the end when present, and if no button has that text, nothing
	 * streams until the user picks one.
	 */
	private void refreshResolutionList() {
		currentResolution = "";
		// A new group each time ensures buttons from the previous camera cannot deselect the new
		// ones.
		resolutionGrp = new ButtonGroup();

		if( resolutionSelectionPanel != null ) {
			resolutionSelection.remove(resolutionSelectionPanel);
			resolutionSelectionPanel.removeAll();
			resolutionSelectionPanel.revalidate();
			resolutionSelectionPanel.repaint();
		}


		resolutionSelectionPanel = new JPanel();
		resolutionSelectionPanel.setBackground (new Color (0,0,0,0));
		resolutionSelectionPanel.setPreferredSize(new Dimension(250, 250));
		resolutionSelectionPanel.setLayout(null);
		resolutionSelectionPanel.setAutoscrolls(true);



		Arrays.sort(resolutions, new MyComparator());

		for(int i = 0 ; i < resolutions.length ; i++)  {
			JRadioButton resolutionRB = new JRadioButton(resolutions[i].toString());
			// The name duplicates the label so that check_to_loadCameraSetting can find a button
			// by its stored resolution text.
			resolutionRB.setName(resolutions[i].toString());
			resolutionRB.setDoubleBuffered (true);
			resolutionRB.setBackground (new Color (0,0,0,0));
			resolutionRB.setForeground(Color.white);
			try
			{
				resolutionRB.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/unchecked_2.png"))));
				resolutionRB.setSelectedIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("image/checked_2.png"))));
			}
			catch(Exception resourceException)
			{
				resourceException.printStackTrace();
			}


			resolutionRB.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {

					// Only selection runs this. It stops polling and the current stream, waits a
					// second, starts streaming at the matching resolution, waits two more seconds
					// for frames, loads the defaults on the first pick, and then restarts polling.
					// All the waits block the thread that selected the button.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						System.out.println("java: resolution changed");


						// The camera is read from the combo box at the time of selection.
						Camera selectedCam = (Camera)cameraList.getSelectedItem();

						// The interrupt makes the poller's sleep throw and its loop return.
						// stopPolling ends the loop otherwise.
						if( pollingCameraStatusThread != null )
						{
							pollingCameraStatusThread.interrupt();
							pollingCameraStatusThread = null;
							stopPolling = true;
							System.out.println("stopPolling = true------------------");
						}

						// A network stream is stopped by flag, and a local one by removing its
						// frame callback. The one-second sleep that follows gives either of them
						// time to wind down.
						if( selectedCam instanceof NetCamera ) {
							stopNetCamera = true;
						}
						else {


							HelloJni.removeStreamCallbackRef(selectedCam, null);
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}


						if (e.getItem() != null)
						{
							JRadioButton selectedBtn = (JRadioButton)e.getItem();

							for (int i=0; i < resolutions.length; i++) {
								// The match is made on the button text against
								// Resolution.toString, the same text each button was created from.
								if( resolutions[i].toString().equals(selectedBtn.getText().toString() ) )
								{
									currentCameraResolution = resolutions[i].toString();
									// Must be cleared before pollingCameraStatus, because its loop
									// exits immediately while stopPolling is true.
									stopPolling = false;
									if( selectedCam instanceof NetCamera ) {
										currNetCameraResolution = resolutions[i];
										((NetCamera)selectedCam).setResolution(resolutions[i]);
										// A network camera streams only when loginStatus is true.
										// Otherwise the resolution is stored and set, and
										// reConnectNetCamera starts the stream after a login.
										if( ((NetCamera)selectedCam).loginStatus ) {
											stopNetCamera = false;
											connectNetCameraStream( (NetCamera)selectedCam);
										}

									}
									else
									{
										// A local camera delivers frames through a new
										// InterfaceImpl registered for this resolution.
										HelloJni.addStreamCallbackRef(selectedCam, resolutions[i], new InterfaceImpl() );
									}

									// wait for a moment to get first frame before setting camera default
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									// Defaults are loaded only on the first pick after a rebuild,
									// which happens once per camera selection, not on every later
									// resolution change.
									if( currentResolution.equals("") ) {
										getDefaultCameraSetting();
									}

									currentResolution = selectedBtn.getText().toString();


									// resume a thread to pooling camera status
									pollingCameraStatus();
									// Only one resolution can match, so the search stops at the
									// first.
									break;
								}
							}
						}


						// keep camera setting
						check_to_keepCameraSetting();
					}
				}
			});



			resolutionGrp.add(resolutionRB);
			resolutionSelectionPanel.add(resolutionRB);
			resolutionRB.setBounds(35, 10+(20*i), 200, 20);




		}

		resolutionSelection.add(resolutionSelectionPanel);
		resolutionSelectionPanel.setBounds(25, 25, 250, 250);



		// set checked for default 1920x1080
		List<AbstractButton> listRadioButton = Collections.list( resolutionGrp.getElements() );
		// Selecting the button fires its listener, so the default resolution starts streaming as
		// soon as the list is built.
		for( AbstractButton button : listRadioButton  ) {
			if( button.getText().equals("1920 x 1080") )
				button.setSelected(true);
		}




	}


	/**
	 * Clears the stop flag, applies currNetCameraResolution to selectedCam, and starts a new
	 * stream for the camera currently chosen in the combo box.
	 */
	public void reConnectNetCamera() {
		stopNetCamera = false;
		((NetCamera)selectedCam).setResolution(currNetCameraResolution);
		connectNetCameraStream((NetCamera)cameraList.getSelectedItem());
	}


	/**
	 * Reads the ranges and defaults from the device and applies them to the sliders. Each query
	 * sends a CameraArg with "min", "max", "def" or "step" and reads intValue back. Min and max
	 * are set before the value, so the value is not clamped to the old range. Each change also
	 * runs the slider's listener, which sends the value back to the camera.
	 */
	private void getDefaultCameraSetting() {
		Camera selectedCam = (Camera)cameraList.getSelectedItem();

		// Network cameras have no contrast, gamma, hue, saturation or sharpness controls here, so
		// those sliders are disabled. Only exposure, white balance and focus are read.
		if( selectedCam instanceof NetCamera ) {
			sliderContrast.setEnabled(false);
			sliderGamma.setEnabled(false);
			sliderHue.setEnabled(false);
		    sliderSaturation.setEnabled(false);
		    sliderSharpness.setEnabled(false);
		    CameraArg cameraArg = new CameraArg(0, "min");
		    ((NetCamera)selectedCam).ctrlCamera("getExposure",  cameraArg);
		    sliderEV.setMinimum(cameraArg.intValue);

		    cameraArg = new CameraArg(0, "max");
		    ((NetCamera)selectedCam).ctrlCamera("getExposure",  cameraArg);
		    sliderEV.setMaximum(cameraArg.intValue);

		    cameraArg = new CameraArg(0, "def");
		    ((NetCamera)selectedCam).ctrlCamera("getExposure",  cameraArg);
			sliderEV.setValue(cameraArg.intValue);

			cameraArg = new CameraArg(0, "min");
		    ((NetCamera)selectedCam).ctrlCamera("getWB",  cameraArg);
		    sliderWB.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
		    ((NetCamera)selectedCam).ctrlCamera("getWB",  cameraArg);
		    sliderWB.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
		    ((NetCamera)selectedCam).ctrlCamera("getWB",  cameraArg);
			sliderWB.setValue(cameraArg.intValue);



			cameraArg = new CameraArg(0, "min");
		    ((NetCamera)selectedCam).ctrlCamera("getFocusRange",  cameraArg);
		    sliderFocus.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
		    ((NetCamera)selectedCam).ctrlCamera("getFocusRange",  cameraArg);
		    sliderFocus.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
		    ((NetCamera)selectedCam).ctrlCamera("getFocusRange",  cameraArg);
			sliderFocus.setValue(cameraArg.intValue);
		}


		else {
			// Local cameras report the power frequency too, as 1 for 50 Hz and 2 for 60 Hz.
			// Selecting that button fires its listener, which sends the value back to the camera.
			CameraArg cameraArg = new CameraArg(0, "");
			HelloJni.ctrlCamera(selectedCam, "getFrequency", cameraArg);

			// 1 is 50hz and 2 is 60hz
			if( cameraArg.intValue == 1 )
			{
				btn50hz.setSelected(true);
			}
			else if( cameraArg.intValue == 2 )
			{
				btn60hz.setSelected(true);

			}



			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getContrast", cameraArg);
			sliderContrast.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getContrast", cameraArg);
			sliderContrast.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getContrast", cameraArg);
			sliderContrast.setValue(cameraArg.intValue);


			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getGamma", cameraArg);
			sliderGamma.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getGamma", cameraArg);
			sliderGamma.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getGamma", cameraArg);
			sliderGamma.setValue(cameraArg.intValue);


			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getHue", cameraArg);
			sliderHue.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getHue", cameraArg);
			sliderHue.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getHue", cameraArg);
			sliderHue.setValue(cameraArg.intValue);


			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getSaturation", cameraArg);
			sliderSaturation.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getSaturation", cameraArg);
			sliderSaturation.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getSaturation", cameraArg);
			sliderSaturation.setValue(cameraArg.intValue);


			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getSharpness", cameraArg);
			sliderSharpness.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getSharpness", cameraArg);
			sliderSharpness.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getSharpness", cameraArg);
			sliderSharpness.setValue(cameraArg.intValue);


			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getExposure", cameraArg);
			sliderEV.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getExposure", cameraArg);
			sliderEV.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getExposure", cameraArg);
			sliderEV.setValue(cameraArg.intValue);


			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getWB", cameraArg);
			sliderWB.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getWB", cameraArg);
			sliderWB.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getWB", cameraArg);
			sliderWB.setValue(cameraArg.intValue);


			cameraArg = new CameraArg(0, "min");
			HelloJni.ctrlCamera(selectedCam, "getFocusRange", cameraArg);
			sliderFocus.setMinimum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "max");
			HelloJni.ctrlCamera(selectedCam, "getFocusRange", cameraArg);
			sliderFocus.setMaximum(cameraArg.intValue);

			cameraArg = new CameraArg(0, "def");
			HelloJni.ctrlCamera(selectedCam, "getFocusRange", cameraArg);
			sliderFocus.setValue(cameraArg.intValue);


			// The focus step becomes the major tick spacing. It does not limit the values the
			// slider accepts.
			cameraArg = new CameraArg(0, "step");
			HelloJni.ctrlCamera(selectedCam, "getFocusRange", cameraArg);
			sliderFocus.setMajorTickSpacing(cameraArg.intValue);

		}



		// toggle the lock boxes so their state is sent to the device
		chkWB_Lck.setSelected(true);
		chkWB_Lck.setSelected(false);

		// Setting the WB and focus defaults above ticks both lock boxes through the slider
		// listeners. Each true-then-false pair sends the box's state, ending with both locks off,
		// so the camera returns to automatic white balance and focus.
		chkFocus_Manual.setSelected(true);
		chkFocus_Manual.setSelected(false);
	}





	/**
	 * Reuses one CameraArg with "def" for five queries. Each call leaves the default in intValue,
	 * and the value is copied to the matching slider before the next query. Each slider's listener
	 * then sends its value and saves the settings.
	 */
	private void setDefaultUVC()
	{
		Camera selectedCam = (Camera)cameraList.getSelectedItem();

		CameraArg cameraArg = new CameraArg(0, "def");
		HelloJni.ctrlCamera(selectedCam, "getContrast", cameraArg);
		sliderContrast.setValue(cameraArg.intValue);
		HelloJni.ctrlCamera(selectedCam, "getGamma", cameraArg);
		sliderGamma.setValue(cameraArg.intValue);
		HelloJni.ctrlCamera(selectedCam, "getHue", cameraArg);
		sliderHue.setValue(cameraArg.intValue);
		HelloJni.ctrlCamera(selectedCam, "getSaturation", cameraArg);
		sliderSaturation.setValue(cameraArg.intValue);
		HelloJni.ctrlCamera(selectedCam, "getSharpness", cameraArg);
		sliderSharpness.setValue(cameraArg.intValue);
	}

	/**
	 * Also hides the settings dialog, so opening any pop-up closes it.
	 */
	private void hideAllSubPanel() {
		cameraSelection.setVisible(false);
		zoomSelection.setVisible(false);
		rotateSelection.setVisible(false);
		resolutionSelection.setVisible(false);
		evSelection.setVisible(false);
		wbSelection.setVisible(false);
		focusSelection.setVisible(false);
		filterSelection.setVisible(false);
		settingSelection.setVisible(false);
	}





	/**
	 * Only the Browse and "Always ask" dialogs read this, to choose their starting folder. Nothing
	 * in this class assigns it.
	 */
	String defaultFilePath = "";
	/**
	 * Builds the save path without an extension, and returns an empty string when the folder
	 * dialog is cancelled. Formats 2 and 3 advance and save the counter before any folder is
	 * chosen, so a cancelled dialog still uses up a number.
	 */
	private String getSaveFileName() {
		String outputDir = "";
		String outputFileName="saved";
		Date nowTime = new Date();


		if (chkFileNameOption1.isSelected()) {
			outputFileName = new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(nowTime).toString();
		}
		else if (chkFileNameOption2.isSelected()) {
			// A counter of 7 becomes the date, an underscore and "00007", and the field then holds
			// 8. A number with more than five digits is written in full, since %05d only pads.
			int counterNum = Integer.parseInt(text_chkFileNameCounter.getText());
			String digitPart = String.format("%05d", counterNum);
			outputFileName = new SimpleDateFormat("yyyy-MM-dd").format(nowTime).toString() + "_" +digitPart;


			counterNum++;
			text_chkFileNameCounter.setText(Integer.toString(counterNum));

			// update file counter number
			saveAppSetting();
		}
		else if (chkFileNameOption3.isSelected()) {
			int counterNum = Integer.parseInt(text_chkFileNameCounter.getText());
			System.out.println("----------"+counterNum);
			String digitPart = String.format("%05d", counterNum);
			System.out.println("----------"+digitPart);
			outputFileName = text_chkFileNameOption3.getText() +"_" +digitPart;


			counterNum++;
			text_chkFileNameCounter.setText(Integer.toString(counterNum));

			// update file counter number
			saveAppSetting();
		}

		// "Always ask" opens a folder dialog every time. The custom location uses
		// text_fileLocation, and a bare file name when that field is empty.
		if (fileSaveChk.isSelected()) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
			if(defaultFilePath != "" &&  new File(defaultFilePath).exists() ) {
				fileChooser.setCurrentDirectory(new File(defaultFilePath));
			}
			int rVal = fileChooser.showSaveDialog(null);

			if (rVal == JFileChooser.APPROVE_OPTION) {
				System.out.println("getSelectedFile(): "+ fileChooser.getSelectedFile());
				outputDir = fileChooser.getSelectedFile().toString();
				return  outputDir + "/" + outputFileName;
			}
			else if (rVal == JFileChooser.CANCEL_OPTION) {
				// The empty string tells doSnapShot and the record button to save nothing.
				return "";
			}
		}
		else if (fileSaveChk2.isSelected()) {
			if(!text_fileLocation.getText().equals("")) {
				return text_fileLocation.getText() + "/" + outputFileName;
			}
			else {
				return outputFileName;
			}
		}
		// Reached when the dialog returns any result other than approve or cancel, such as an
		// error.
		return "";
	}

	/**
	 * Saves the current frame as a PNG with a numbered suffix when the name is taken. The frame is
	 * copied before any dialog opens, so later frames do not change what gets saved. While zoomed,
	 * only the region shown in the minimap is saved.
	 */
	private void doSnapShot() {
		try {
			// playSound returns only after the sound has played, so the shutter sound ends before
			// the frame is copied.
			if(snapshotSoundChk.isSelected()) {
				playSound("sound/Shutter_shorter.wav");
			}

			BufferedImage bi_src = image;
			BufferedImage bi = clone(bi_src);
			if( zoomScale != 1.0f ) {
				Rectangle cropRegion = zoomSmallWindow.getRegion();
				// Converts minimap pixels to image pixels. With a 1920 px image and a 320 px
				// minimap the scaler is 6, so a region at (80, 45) sized 160x90 becomes (480, 270)
				// sized 960x540.
				float scaler =  (float)bi.getWidth()/zoomSmallWindow.getWidth() ;
				bi = bi.getSubimage((int)(cropRegion.x*scaler), (int)(cropRegion.y*scaler), (int)(cropRegion.width*scaler), (int)(cropRegion.height*scaler));
			}

			// with counter
			String baseName = getSaveFileName();
			// terminate snapshot without saving if the kept is no valid file path token
			if( baseName == "" ) return;

			String extension = ".png";
			File outputFile;
			int counter = 1;


			String outputFileName = baseName + extension ;
			outputFile = new File(outputFileName);
			// Same numbering as recordings: x.png, then x-1.png, x-2.png, and so on, using the
			// first name that does not exist.
			while (outputFile.exists()) {
				outputFileName = baseName + "-" + (counter++) + extension;
				outputFile = new File(outputFileName);
			}

			ImageIO.write(bi, "png", outputFile);
			System.out.println(outputFile.toPath());

			bi_src = null;
			bi = null;

		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Copies pixels into a new buffer of the same size and type by drawing the source, so writes
	 * to the source afterwards do not reach the copy.
	 */
	private final static BufferedImage clone(BufferedImage image) {
		BufferedImage clone = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
		Graphics2D g2d = clone.createGraphics();
		g2d.drawImage( image, 0, 0, null );
		g2d.dispose();
		return clone;
	}






	/**
	 * Mirror mode read by the network stream thread on every frame. 0 means none, 1 horizontal, 2
	 * vertical and 3 both, the same numbering saveCameraSetting writes as mirror_type.
	 */
	public static int imgFlipSetting = 0;
	/**
	 * Maps the two mirror boxes to imgFlipSetting, with horizontal adding 1 and vertical adding 2,
	 * and then saves the camera settings.
	 */
	private void applyRotate() {

		if (horizontalFlip.isSelected() == false && verticalFlip.isSelected() == false) {
			imgFlipSetting = 0;
		}

		else if (horizontalFlip.isSelected() == true && verticalFlip.isSelected() == false) {
			imgFlipSetting = 1;
		}

		else if (horizontalFlip.isSelected() == false && verticalFlip.isSelected() == true) {
			imgFlipSetting = 2;
		}

		else if (horizontalFlip.isSelected() == true && verticalFlip.isSelected() == true) {
			imgFlipSetting = 3;
		}

		// keep camera setting
		check_to_keepCameraSetting();
	}



	/**
	 * Plays a bundled WAV on the calling thread and returns only after the line has played all
	 * the data; the line and the stream are closed then.
	 */
	private void playSound(String strPath) {

		SourceDataLine soundLine = null;

		try (AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(Visualizer.class.getClassLoader().getResource(strPath))) {
			AudioFormat audioFormat = audioInputStream.getFormat();

			DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
			soundLine = (SourceDataLine) AudioSystem.getLine(info);
			soundLine.open(audioFormat);
			soundLine.start();

			int nBytesRead = 0;
			int BUFFER_SIZE = 65536;
			byte[] sampledData = new byte[BUFFER_SIZE];
			// read returns -1 at the end of the stream, which ends the loop, and writing 0 bytes
			// is skipped.
			while (nBytesRead != -1) {
				nBytesRead = audioInputStream.read(sampledData, 0, sampledData.length);
				if (nBytesRead >= 0) {
					soundLine.write(sampledData, 0, nBytesRead);
				}
			}
			// Waiting for the line to drain is what keeps this method from returning before the
			// sound has finished.
			soundLine.drain();

		}
		catch (UnsupportedAudioFileException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		catch (LineUnavailableException ex) {
			ex.printStackTrace();
		}
		finally {
			if (soundLine != null) soundLine.close();
		}
	}



	/**
	 * Sets the minimap origin from imgLabel's location, the inverse of the minimap drag mapping. A
	 * location of -500 with a 320 px minimap, zoom 2 and a 1000 px panel gives 500 * 320 / 2000 =
	 * 80.
	 */
	private void refreshZoomSmallWindow()
	{
		int zoomW = zoomSmallWindow.getWidth();
		int zoomH = zoomSmallWindow.getHeight();
		zoomSmallWindow.origin_shift_x = -(int)( imgLabel.getLocation().x*zoomW/(zoomScale*imgLabelPanel.getWidth() )) ;
		zoomSmallWindow.origin_shift_y = -(int)( imgLabel.getLocation().y*zoomH/(zoomScale*imgLabelPanel.getHeight() )) ;

	}


	long pollingCount = 0;
	/**
	 * The poller runs only while this is false. The resolution listener clears it before starting
	 * the poller, and the camera and resolution listeners set it to stop.
	 */
	boolean stopPolling = true;
	/**
	 * The current poller. Only the resolution listener starts one, and the camera and resolution
	 * listeners interrupt it.
	 */
	Thread pollingCameraStatusThread;
	/**
	 * The focus label's current hide timer. startUI_visibleTime interrupts the old timer before
	 * starting a new one.
	 */
	Thread focusStatusUI_thread;


	/**
	 * Starts a thread that repeatedly reads zoom buttons, frequency, exposure, white balance,
	 * focus, focus lock, focus type, focus status and LED, and mirrors them in the interface. For
	 * local cameras each query waits 30 ms first, about 270 ms per round plus query time, while
	 * network queries run back to back. Other exceptions are printed and the loop continues.
	 */
	public void pollingCameraStatus() {


		pollingCameraStatusThread = new Thread(new Runnable() {
			public void run() {
				int sleepTimeMs = 30;
				// The flag is checked once per full round, so a stop request takes effect only
				// after the current round finishes.
				while ( stopPolling == false ) {

			try {


				// Reads the combo box on every round, so the poller follows whatever is selected.
				Camera selectedCam = (Camera)cameraList.getSelectedItem();

				if ( selectedCam != null ) {

					pollingCount++;
					System.out.println("======polling======="+pollingCount);



					CameraArg cameraArg = new CameraArg(0, "");
					cameraArg = new CameraArg(0, "getZoomBtn");
					// Physical zoom buttons are reported as 1 for zoom in and 2 for zoom out. Each
					// report moves sliderZoom by one within its limits, and the slider's listener
					// then zooms as for a click.
					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getZoomBtn", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getZoomBtn", cameraArg);
					}


					// 1 means zoom in and 2 means zoom out
					if( cameraArg.intValue != 0 ) {
						if( cameraArg.intValue == 1) {
							int zoomNowVal = sliderZoom.getValue();
							if ((zoomNowVal + 1) <= sliderZoom.getMaximum()) {
								sliderZoom.setValue(zoomNowVal + 1);
							}
						}
						else if( cameraArg.intValue == 2) {
							int zoomNowVal = sliderZoom.getValue();
							if ((zoomNowVal - 1) >= sliderZoom.getMinimum()) {
								sliderZoom.setValue(zoomNowVal - 1);
							}
						}
					}
					cameraArg = null;







					// A reported frequency selects the matching button. Selecting an already
					// selected button fires nothing, so only a real change is echoed back through
					// the listener.
					cameraArg = new CameraArg(0, "");

					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getFrequency", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getFrequency", cameraArg);
					}

					// 1 is 50hz and 2 is 60hz
					if( cameraArg.intValue == 1 )
					{
						btn50hz.setSelected(true);
					}
					if( cameraArg.intValue == 2 )
					{
						btn60hz.setSelected(true);
					}



					cameraArg = null;




					cameraArg = new CameraArg(0, "cur");

					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getExposure", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getExposure", cameraArg);
					}

					// The bracket keeps the EV listener from sending the polled value straight
					// back to the camera.
					ignoreEvent = true;
					sliderEV.setValue(cameraArg.intValue);
					ignoreEvent = false;

					cameraArg = null;

					cameraArg = new CameraArg(0, "cur");



					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getWB", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getWB", cameraArg);
					}


					ignoreEvent = true;
					sliderWB.setValue( cameraArg.intValue );
					ignoreEvent = false;

					cameraArg = null;

					cameraArg = new CameraArg(0, "cur");



					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getFocus", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getFocus", cameraArg);
					}


					ignoreEvent = true;
					sliderFocus.setValue( cameraArg.intValue );
					ignoreEvent = false;

					cameraArg = null;


					cameraArg = new CameraArg(0, "cur");



					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getFocusLock", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getFocusLock", cameraArg);
					}




					cameraArg = null;


					// Starts at -1 so that only a reported 0 or 1 changes the focus-type buttons.
					// Any other value, including -1 left unchanged, leaves them as they are.
					cameraArg = new CameraArg(-1, "cur");



					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getFocusType", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getFocusType", cameraArg);
					}

					if( cameraArg.intValue == 0 )
					{
						afs_btn.setSelected(true);
						afc_btn.setSelected(false);
					}
					else if( cameraArg.intValue == 1 )
					{
						afs_btn.setSelected(false);
						afc_btn.setSelected(true);
					}

					cameraArg = null;

					cameraArg = new CameraArg(0, "cur");

					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getFocusStatus", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getFocusStatus", cameraArg);
					}



					// Focus results are shown in AF-S mode, or after the focus button set
					// showFocusStatus. A status of 1 means focusing: it plays the start sound
					// unless the label is already showing status 1, and restarts a 5 s display. A
					// later 0 plays the end sound and shows the done state for 2 s.
					if( afs_btn.isSelected() || showFocusStatus ) {
						if( cameraArg.intValue == 1 )
						{


							// play sound
							if( (!focusStatusLabel.isVisible()) || ( (focusStatusLabel.isVisible())
									&& ( focusStatusLabel.focusStatus == 0 )
							))


							{
								if (focusSoundChk.isSelected()) {
									playSound("sound/Focus_Beginning.wav");
								}
							}

							focusStatusLabel.setPreferredSize(new Dimension( imgLabel.getWidth()/4, imgLabel.getHeight()/4) );
							focusStatusLabel.setVisible(true);
							focusStatusLabel.focusStatus = 1;

							startUI_visibleTime(focusStatusLabel, 5000);
						}
						else if( cameraArg.intValue == 0 )
						{
							if(( focusStatusLabel.focusStatus == 1 ) )
							{
								if (focusSoundChk.isSelected()) {
									playSound("sound/Focus_End.wav");
								}
								focusStatusLabel.focusStatus = 0;
								focusStatusLabel.setPreferredSize(new Dimension( imgLabel.getWidth()/4, imgLabel.getHeight()/4) );
								// The 2 s timer replaces the running 5 s timer, so the done state
								// hides sooner, and the flag is cleared so that an AF-C camera
								// stops reporting.
								startUI_visibleTime(focusStatusLabel, 2000);

								showFocusStatus = false;
							}
						}
					}






					cameraArg = null;
					// The icon and ledStatus are updated only when the device disagrees, so an
					// unchanged LED costs no repaint.
					cameraArg = new CameraArg(0, "getLed");
					if( selectedCam instanceof NetCamera ) {
						((NetCamera)selectedCam).ctrlCamera("getLed", cameraArg);
					}
					else {
						Thread.sleep(sleepTimeMs);
						HelloJni.ctrlCamera(selectedCam, "getLed", cameraArg);
					}


					// update led button image and refresh to ui
					if( cameraArg.intValue == 1 && ledStatus == "off") {
						ledStatus = "on";
						ledBtn.setIcon(new ImageIcon(img_led_on));
					}
					else if( cameraArg.intValue == 0 && ledStatus == "on") {
						ledStatus = "off";
						ledBtn.setIcon(new ImageIcon(img_led_off));
					}

				}
			} catch (java.lang.InterruptedException ex) {
				// An interrupt during one of the sleeps ends the thread. An interrupt that arrives
				// while no sleep is running only sets the thread's interrupt flag, and the next
				// sleep then throws at once.
				System.out.println("I'm about to stop");
				return;
			}


			catch(Exception e) {
			// Other failures are printed, and the round starts over without pausing.
			System.out.println(e.toString());
		}

		}
			}
	});

		pollingCameraStatusThread.start();
	}


	/**
	 * Shows uiObject now and hides it after milliSec on a new thread. A call that arrives first
	 * interrupts the previous timer, whose sleep then throws before it can hide the label. Calls
	 * at 0 ms with 5000 and at 3000 ms with 5000 therefore hide the label at 8000 ms.
	 */
	private void startUI_visibleTime(Component uiObject, int milliSec) {

		if( focusStatusUI_thread != null )
		{
			focusStatusUI_thread.interrupt();
			focusStatusUI_thread = null;
		}

		focusStatusUI_thread = new Thread( new Runnable() {
			public void run() {



				try {
					uiObject.setVisible(true);
					Thread.sleep(milliSec);
					uiObject.setVisible(false);

				}
				catch( Exception e) {
					System.err.println( e.getMessage() );
				}
			}
		});

		focusStatusUI_thread.start();

	}

	/**
	 * Reads the attributes of the first app_configs element in config.xml from the working
	 * directory into the General tab. Only format buttons whose value is "True" are selected, and
	 * the default-on boxes are unticked when their value is anything other than "True". A missing
	 * file is only logged, and a file without app_configs ends in a caught exception.
	 */
	private void loadAppSetting()
	{

		try {
			File file = new File("config.xml");
			if (file.exists() && !file.isDirectory()) {



				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				// The parser rejects any document that contains a DOCTYPE declaration, so no
				// external entities are read from the file.
				documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				Document document = documentBuilder.parse(file);
				NodeList app_configs = document.getElementsByTagName("app_configs");

				Element node = (Element)app_configs.item(0);


				NamedNodeMap attributes = node.getAttributes();
				int numAttrs = attributes.getLength();


				for (int i = 0; i < numAttrs; i++) {

					Attr attr = (Attr)attributes.item(i);

					String attrName = attr.getNodeName();

					String attrValue = attr.getNodeValue();

					// Attribute names are checked against the keys saveAppSetting writes.
					// Attributes with other names are skipped.
					if( attrName == "customSnapPathToken" )
					{
						text_fileLocation.setText(attrValue);
					}
					else if( attrName == "soundFocus" && !attrValue.equals("True") )
					{
						focusSoundChk.setSelected(false);
					}
					else if( attrName == "soundSnap" && !attrValue.equals("True") )
					{
						snapshotSoundChk.setSelected(false);
					}
					else if( attrName == "customSnapPathChk" && attrValue.equals("True") )
					{
						fileSaveChk.setSelected(false);
						fileSaveChk2.setSelected(true);
					}
					else if( attrName == "snapFormat_1" && attrValue.equals("True") )
					{
						chkFileNameOption1.setSelected (true);
					}
					else if( attrName == "snapFormat_2" && attrValue.equals("True") )
					{
						chkFileNameOption2.setSelected(true);
					}
					else if( attrName == "snapFormat_3" && attrValue.equals("True") )
					{
						chkFileNameOption3.setSelected(true);
					}
					else if( attrName == "customSnapFormat" )
					{
						text_chkFileNameOption3.setText(attrValue);
					}
					else if( attrName == "digitCounter" )
					{
						text_chkFileNameCounter.setText(attrValue);
					}
					else if( attrName == "keepCameraSetting" && !attrValue.equals("True") )
					{
						keepCameraSettingChk.setSelected(false);
					}


				}


			} else {
				System.out.println("loadSetting~~~~~~~~~~~~~~~fail~~~~~");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}




	/**
	 * Writes every General option as an attribute of a single app_configs element, replacing
	 * config.xml in the working directory. eula_agree_ver is always written as the current appVer.
	 * Failures are swallowed, so a failed write leaves the old file and gives no message.
	 */
	private void saveAppSetting()
	{
		try{
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();


			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("app_configs");

			Attr appVerAttr = document.createAttribute("appVer");
			appVerAttr.setValue(appVer);
			rootElement.setAttributeNode(appVerAttr);


			Attr customSnapPathTokenAttr = document.createAttribute("customSnapPathToken");
			customSnapPathTokenAttr.setValue(text_fileLocation.getText() );
			rootElement.setAttributeNode(customSnapPathTokenAttr);

			Attr soundFocusAttr = document.createAttribute("soundFocus");
			if( focusSoundChk.isSelected() ) {
				soundFocusAttr.setValue("True");
			}
			else
			{
				soundFocusAttr.setValue("False");
			}
			rootElement.setAttributeNode(soundFocusAttr);


			Attr soundSnapAttr = document.createAttribute("soundSnap");
			if( snapshotSoundChk.isSelected() ) {
				soundSnapAttr.setValue("True");
			}
			else
			{
				soundSnapAttr.setValue("False");
			}
			rootElement.setAttributeNode(soundSnapAttr);

			Attr customSnapPathChkAttr = document.createAttribute("customSnapPathChk");
			if( fileSaveChk2.isSelected() ) {
				customSnapPathChkAttr.setValue("True");
			}
			else
			{
				customSnapPathChkAttr.setValue("False");
			}
			rootElement.setAttributeNode(customSnapPathChkAttr);




			Attr snapFormat1Attr = document.createAttribute("snapFormat_1");
			if( chkFileNameOption1.isSelected() ) {
				snapFormat1Attr.setValue("True");
			}
			else
			{
				snapFormat1Attr.setValue("False");
			}
			rootElement.setAttributeNode(snapFormat1Attr);


			Attr snapFormat2Attr = document.createAttribute("snapFormat_2");
			if( chkFileNameOption2.isSelected() ) {
				snapFormat2Attr.setValue("True");
			}
			else
			{
				snapFormat2Attr.setValue("False");
			}
			rootElement.setAttributeNode(snapFormat2Attr);


			Attr snapFormat3Attr = document.createAttribute("snapFormat_3");
			if( chkFileNameOption3.isSelected() ) {
				snapFormat3Attr.setValue("True");
			}
			else
			{
				snapFormat3Attr.setValue("False");
			}
			rootElement.setAttributeNode(snapFormat3Attr);


			Attr customSnapFormatAttr = document.createAttribute("customSnapFormat");
			customSnapFormatAttr.setValue(text_chkFileNameOption3.getText());
			rootElement.setAttributeNode(customSnapFormatAttr);



			Attr digitCounterAttr = document.createAttribute("digitCounter");
			digitCounterAttr.setValue(text_chkFileNameCounter.getText() );
			rootElement.setAttributeNode(digitCounterAttr);

			// Every save records the current version as agreed to, so after init has run once for
			// a version, main skips the license page.
			Attr eulaAgreeVerAttr = document.createAttribute("eula_agree_ver");
			eulaAgreeVerAttr.setValue(appVer);
			rootElement.setAttributeNode(eulaAgreeVerAttr);

			Attr keepCameraSettingAttr = document.createAttribute("keepCameraSetting");
			if( keepCameraSettingChk.isSelected() ) {
				keepCameraSettingAttr.setValue("True");
			}
			else
			{
				keepCameraSettingAttr.setValue("False");
			}
			rootElement.setAttributeNode(keepCameraSettingAttr);


			document.appendChild(rootElement);



			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);
			StreamResult streamResult = new StreamResult(new File("config.xml"));
			transformer.transform(domSource, streamResult);
		}
		catch(Exception e) {

		}

	}


	/**
	 * Saves only after init and only while Keep camera settings is ticked. Every control listener
	 * calls this, so each change rewrites the file.
	 */
	private void check_to_keepCameraSetting(){
		if( is_initLoading ) return;
		if( keepCameraSettingChk.isSelected() ) {
			saveCameraSetting();
		}
	}


	/**
	 * Writes the current controls of the selected camera to camera_config.xml as one Camera
	 * element under camera_configs. The file holds one camera only, so picking another camera and
	 * changing a control replaces the earlier camera's settings. Errors, such as having no camera
	 * selected, are swallowed.
	 */
	private void saveCameraSetting()
	{
		try{
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();


			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("camera_configs");

			Element cameraElement = document.createElement("Camera");

			Attr cameraNameAttr = document.createAttribute("camera_name");
			// The camera's toString is the key that check_to_loadCameraSetting compares with the
			// selected camera.
			cameraNameAttr.setValue( cameraList.getSelectedItem().toString() );
			cameraElement.setAttributeNode(cameraNameAttr);


			Attr powerFrequencyAttr = document.createAttribute("uvc_powerFrequency");
			if( btn60hz.isSelected() ) {
				powerFrequencyAttr.setValue("60Hz");
			}
			else
			{
				powerFrequencyAttr.setValue("50Hz");
			}
			cameraElement.setAttributeNode(powerFrequencyAttr);


			Attr contrastAttr = document.createAttribute("uvc_contrast");
			contrastAttr.setValue( Integer.toString( sliderContrast.getValue() ) );
			cameraElement.setAttributeNode(contrastAttr);


			Attr gammaAttr = document.createAttribute("uvc_gamma");
			gammaAttr.setValue( Integer.toString( sliderGamma.getValue() ) );
			cameraElement.setAttributeNode(gammaAttr);

			Attr hueAttr = document.createAttribute("uvc_hue");
			hueAttr.setValue( Integer.toString( sliderHue.getValue() ) );
			cameraElement.setAttributeNode(hueAttr);

			Attr saturationAttr = document.createAttribute("uvc_saturation");
			saturationAttr.setValue( Integer.toString( sliderSaturation.getValue() ) );
			cameraElement.setAttributeNode(saturationAttr);


			// Both save and load use the key uvc_shapeness, so a change to it in one method needs
			// the same change in the other.
			Attr sharpnessAttr = document.createAttribute("uvc_shapeness");
			sharpnessAttr.setValue( Integer.toString( sliderSharpness.getValue() ) );
			cameraElement.setAttributeNode(sharpnessAttr);

			// Same 0 to 3 numbering as imgFlipSetting, with 3 written whenever both boxes are
			// ticked.
			Attr mirrorTypeAttr = document.createAttribute("mirror_type");
			if (horizontalFlip.isSelected() == false && verticalFlip.isSelected() == false) {
				mirrorTypeAttr.setValue("0");
			}
			else if (horizontalFlip.isSelected() == true && verticalFlip.isSelected() == false) {
				mirrorTypeAttr.setValue("1");
			}
			else if (horizontalFlip.isSelected() == false && verticalFlip.isSelected() == true) {
				mirrorTypeAttr.setValue("2");
			}
			else {
				mirrorTypeAttr.setValue("3");
			}
			cameraElement.setAttributeNode(mirrorTypeAttr);

			Attr resolutionAttr = document.createAttribute("resolution");
			resolutionAttr.setValue(currentCameraResolution);
			cameraElement.setAttributeNode(resolutionAttr);

			Attr exposureLockAttr = document.createAttribute("exposure_lock");
			if( chkExpLck.isSelected() ) {
				exposureLockAttr.setValue("True");
			}
			else
			{
				exposureLockAttr.setValue("False");
			}
			cameraElement.setAttributeNode(exposureLockAttr);


			Attr exposureAttr = document.createAttribute("exposure");
			exposureAttr.setValue( Integer.toString( sliderEV.getValue() ) );
			cameraElement.setAttributeNode(exposureAttr);


			Attr whitebalanceLockAttr = document.createAttribute("whitebalance_lock");
			if( chkWB_Lck.isSelected() ) {
				whitebalanceLockAttr.setValue("True");
			}
			else
			{
				whitebalanceLockAttr.setValue("False");
			}
			cameraElement.setAttributeNode(whitebalanceLockAttr);



			Attr whitebalanceValueAttr = document.createAttribute("whitebalance_value");
			whitebalanceValueAttr.setValue( Integer.toString( sliderWB.getValue() ) );
			cameraElement.setAttributeNode(whitebalanceValueAttr);

			Attr focusLockAttr = document.createAttribute("focus_lock");
			if( chkFocus_Manual.isSelected() ) {
				focusLockAttr.setValue("True");
			}
			else
			{
				focusLockAttr.setValue("False");
			}
			cameraElement.setAttributeNode(focusLockAttr);


			Attr focusValueAttr = document.createAttribute("focus_value");
			focusValueAttr.setValue( Integer.toString( sliderFocus.getValue() ) );
			cameraElement.setAttributeNode(focusValueAttr);


			Attr focusTypeAttr = document.createAttribute("focus_type");
			if( afc_btn.isSelected() ) {
				focusTypeAttr.setValue("afc");
			}
			else
			{
				focusTypeAttr.setValue("afs");
			}
			cameraElement.setAttributeNode(focusTypeAttr);



			rootElement.appendChild(cameraElement);
			document.appendChild(rootElement);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);

			File file = new File("camera_config.xml");
			file.setWritable(true);
			StreamResult streamResult = new StreamResult(file);
			transformer.transform(domSource, streamResult);
		}
		catch(Exception e) {

		}

	}



	/**
	 * When Keep camera settings is ticked, applies camera_config.xml to the controls, but only if
	 * its camera_name equals the selected camera's toString. Setting each control runs its
	 * listener, which sends the value to the camera. Selecting the saved resolution button also
	 * restarts streaming.
	 */
	private void check_to_loadCameraSetting()
	{
		if( keepCameraSettingChk.isSelected() ) {
			try {
				File file = new File("camera_config.xml");
				file.setWritable(true);
				if (file.exists() && !file.isDirectory()) {

					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
					documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
					Document document = documentBuilder.parse(file);
					NodeList camera_configs = document.getElementsByTagName("Camera");

					// Only the first Camera element is read. saveCameraSetting never writes more
					// than one.
					Element node = (Element) camera_configs.item(0);


					NamedNodeMap attributes = node.getAttributes();
					int numAttrs = attributes.getLength();

					boolean isSameCameraName = false;

					// check if the loading camera config is corresponding with the selecting camera
					for (int i = 0; i < numAttrs; i++) {

						Attr attr = (Attr) attributes.item(i);

						String attrName = attr.getNodeName();

						String attrValue = attr.getNodeValue();

						System.out.println("Found attribute: " + attrName + " with value: " + attrValue);

						// The first loop stops at camera_name, so the match result does not depend
						// on where that attribute sits in the map.
						if( attrName == "camera_name" ) {
							if( attrValue.equals( cameraList.getSelectedItem().toString() ))
							{
								isSameCameraName = true;
								break;
							}
							else
							{
								isSameCameraName = false;
								break;

							}
						}


					}

					// White balance and focus values are collected here and applied after the
					// loop, once their lock flags are known. Attribute order does not decide
					// whether a lock is applied before its value.
					boolean isWBLock = false;
					boolean isFocusLock = false;
					int setWBVal = 0;
					int setFocusVal = 0;

					// load camera setting
					if( isSameCameraName ) {


						for (int i = 0; i < numAttrs; i++) {

							Attr attr = (Attr) attributes.item(i);

							String attrName = attr.getNodeName();

							String attrValue = attr.getNodeValue();

							if (attrName == "uvc_contrast") {
								sliderContrast.setValue( Integer.parseInt(attrValue) );
							}

							if (attrName == "uvc_gamma") {
								sliderGamma.setValue( Integer.parseInt( attrValue ) );
							}

							if (attrName == "uvc_hue") {
								sliderHue.setValue( Integer.parseInt( attrValue ) );
							}

							if (attrName == "uvc_saturation") {
								sliderSaturation.setValue( Integer.parseInt( attrValue ) );
							}

							if (attrName == "uvc_shapeness") {
								sliderSharpness.setValue( Integer.parseInt( attrValue ) );
							}

							if (attrName == "mirror_type") {
								if( attrValue.equals("0") ) {
									horizontalFlip.setSelected(false);
									verticalFlip.setSelected(false);
								}
								else if( attrValue.equals("1") ) {
									horizontalFlip.setSelected(true);
									verticalFlip.setSelected(false);
								}
								else if( attrValue.equals("2") ) {
									horizontalFlip.setSelected(false);
									verticalFlip.setSelected(true);
								}
								else if( attrValue.equals("3") ) {
									horizontalFlip.setSelected(true);
									verticalFlip.setSelected(true);
								}
							}

							if (attrName == "uvc_powerFrequency") {
								if( attrValue.equals("60Hz") ) btn60hz.setSelected(true);
								else btn50hz.setSelected(true);
							}

							if (attrName == "exposure_lock") {
								if( attrValue.equals("True") ) chkExpLck.setSelected(true);
								else chkExpLck.setSelected(false);
							}

							if (attrName == "whitebalance_lock") {
								if( attrValue.equals("True") ) isWBLock = true;
								else isWBLock = false;
							}

							if (attrName == "focus_lock") {
								if( attrValue.equals("True") ) isFocusLock = true;
								else isFocusLock = false;
							}
							if (attrName == "exposure") {
								sliderEV.setValue( Integer.parseInt( attrValue ) );
							}
							if (attrName == "whitebalance_value") {
								setWBVal = Integer.parseInt( attrValue );
							}
							if (attrName == "focus_value") {
								setFocusVal = Integer.parseInt( attrValue );
							}
							if (attrName == "focus_type") {
								if( attrValue.equals("afc") )
								{
									afc_btn.setSelected(true);
								}
								else if( attrValue.equals("afs") )
								{
									afs_btn.setSelected(true);
								}
							}

							if (attrName == "resolution") {
								Enumeration<AbstractButton> en = resolutionGrp.getElements();

								// select setted resolution
								while( en !=null && en.hasMoreElements() )
								{
									AbstractButton ab = en.nextElement();
									// Resolution buttons are named after their text, so the saved
									// text selects the same resolution. The button's listener then
									// restarts the stream at that resolution.
									if( ab.getName().equals(attrValue) ) {
										ab.setSelected(true);
										break;
									}
								}
							}

						}


						// fill UI component
						if( isWBLock )
						{
							// The lock box is set before the value. The WB slider's listener would
							// tick the lock anyway when the value changes.
							chkWB_Lck.setSelected(true);
							sliderWB.setValue(setWBVal);
						}
						else
						{
							chkWB_Lck.setSelected(false);
						}

						// When the saved focus lock is off, the stored focus value is not applied
						// and autofocus stays in control.
						if( isFocusLock )
						{
							chkFocus_Manual.setSelected(true);
							sliderFocus.setValue(setFocusVal);
						}
						else
						{
							chkFocus_Manual.setSelected(false);
						}
					}



				} else {
					System.out.println("loadCameraSetting~~~~~~~~~~~~~~~fail~~~~~");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}




	boolean captureAudio = false;
	/**
	 * Thread that finds and opens the capture line. It ends once the line is set up, and capturing
	 * continues on exec.
	 */
	Thread grabAudioThread;
	/**
	 * Single-thread scheduler that reads the line about every 33 ms and passes the samples to
	 * recorder. The record button's stop branch shuts it down.
	 */
	ScheduledThreadPoolExecutor exec;
	/**
	 * Open capture line shared with the scheduler and closed by the stop branch. The scheduler's
	 * read loop also checks isOpen so that it exits once the line is closed.
	 */
	TargetDataLine myLine;


	/**
	 * Captures audio for the current recording. It resolves the chosen device, matches a mixer by
	 * description with the same filter as loadAudioDeviceList, and opens a target line. It tries
	 * 44.1 kHz 16-bit stereo, then mono, then the device's own first format. It then schedules
	 * reads that feed recorder.recordSamples.
	 */
	private void startGrabAudioThread() {
		grabAudioThread = new Thread(new Runnable() {
			public void run() {

			try
			{

				String selectedAudio;


				// Auto means the first real device at index 2. If Auto is chosen and no device is
				// listed, selectedAudio becomes the text "Auto", no mixer matches, and the thread
				// returns without capturing.
				if( audioDeviceList.getSelectedIndex() == 0 && audioDeviceList.getItemCount() > 2 ) {
					 selectedAudio = (String) audioDeviceList.getItemAt(2); // auto: first listed device

				}
				else if( audioDeviceList.getSelectedIndex() == 1 ) {
					return; // "None" selected
				}
				else
				{
					selectedAudio = (String) audioDeviceList.getSelectedItem();
				}



				Mixer.Info videoSelectedMixerInfo = null;
				AudioFormat firstAudioFormat=null;


				Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
				for (int i = 0; i < mixerInfo.length; i++) {
					if(mixerInfo[i].getName().contains("[plughw:")==false) continue; // only "[plughw:" mixers



					Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
					mixer.getTargetLineInfo();
					Line.Info[] targetLineInfo = mixer.getTargetLineInfo();
					if (targetLineInfo.length > 0) {
						// only target that has input only attribute


						if( mixerInfo[i].getDescription().equals(selectedAudio )) {

							// Only one mixer is used, the first whose description matches. The
							// loop breaks right after it.
							videoSelectedMixerInfo = mixerInfo[i];
							Line.Info[] curr_targetLineInfo = mixer.getTargetLineInfo();
							if (curr_targetLineInfo.length > 0) {
								for (Line.Info info : curr_targetLineInfo) {
									DataLine.Info dataLineInfo = (DataLine.Info) info;
									AudioFormat[] formats = dataLineInfo.getFormats();
									if (formats.length != 0) {

										// first format of each line; the last line's wins
										for (AudioFormat format : formats) {
											System.out.println("    " + format.toString());
											firstAudioFormat = format;
											break;
										}
									}
								}
							}
							break;
						}


					}
				}


				// No matching mixer means no audio, and the video records with a silent audio
				// track configured.
				if( videoSelectedMixerInfo == null ) return;

				float sampleRate = 44100;
				int sampleSizeInBits = 16;
				int channels = 2;
				boolean signed = true;
				boolean bigEndian = false;
				AudioFormat format = new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);




				try
				{


					System.out.println( "using audio device: "+videoSelectedMixerInfo.getDescription() );
					TargetDataLine line = null;

					// Requesting the line with a format asks the mixer for a line that supports
					// it. A failure moves on to the mono fallback and then to the first listed
					// format.
					try {
						line = AudioSystem.getTargetDataLine(format, videoSelectedMixerInfo);
						if (line != null) {
							System.out.println("use audio format: " + format.toString());

						}

					} catch (Exception formatEx) {

						AudioFormat format2 = new AudioFormat(sampleRate, sampleSizeInBits, 1, signed, bigEndian);
						try {
							line = AudioSystem.getTargetDataLine(format2, videoSelectedMixerInfo);
							if (line != null) {
								System.out.println("use audio format: " + format2.toString());

							}
							format = format2;
						} catch (Exception e) {
							// This last fallback uses firstAudioFormat, which stays null when the
							// mixer listed no formats.
							System.out.println("use audio (first) format: " + firstAudioFormat.toString());
							line = AudioSystem.getTargetDataLine(firstAudioFormat, videoSelectedMixerInfo);
							format = firstAudioFormat;
						}


					}



					if (line == null) { return;  }


					myLine = line;

					myLine.open(format);
					myLine.start();
					System.out.println("Start capturing...audio");

					// One second's worth of samples counted in bytes. For 44.1 kHz stereo that is
					// 88200 bytes, which holds half a second of 16-bit stereo audio.
					int audioBufferSize = (int)format.getSampleRate() * format.getChannels();
					byte[] audioBytes = new byte[audioBufferSize];


					exec = new ScheduledThreadPoolExecutor(1);
					// The period is 2000 / 60 in integer milliseconds, which is 33 ms. Each run
					// sends whatever has built up in the line since the last run.
					exec.scheduleAtFixedRate(new Runnable() {
						public void run() {
							try {

								// Waits for at least one frame, and gives up once the line is closed.
								int nBytesRead = 0;
								// Reads at least one frame even when nothing is available yet,
								// which blocks until data arrives. The loop stops once the line is
								// closed.
								while (nBytesRead == 0 && myLine.isOpen()) {
									nBytesRead = myLine.read(audioBytes, 0, Math.max(myLine.available(), myLine.getFormat().getFrameSize()));
								}

								// Two bytes per 16-bit sample. The count covers every channel of the line.
								int nSamplesRead = nBytesRead/2;
								short[] samples = new short[nSamplesRead];

								// The bytes are read as little-endian 16-bit samples, matching the
								// two formats built above. The buffer's first nSamplesRead values
								// fill samples.
								ByteBuffer.wrap(audioBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
								ShortBuffer sBuff = ShortBuffer.wrap(samples, 0, nSamplesRead);
								// Samples are passed with the fixed 44100 rate and the line's
								// actual channel count. The recorder takes the interleaved
								// channels from that count.
								recorder.recordSamples((int)sampleRate, myLine.getFormat().getChannels(), sBuff);




							} catch (FrameRecorder.Exception e) {
								e.printStackTrace();
							}
						}
					}, 0, 2000/60, TimeUnit.MILLISECONDS);





				}
				catch (LineUnavailableException e)
				{
					e.printStackTrace();
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}


			}
		});

		captureAudio = true;
		// High priority helps the capture setup get scheduled promptly. The scheduled reads run on
		// exec's thread, not on this one.
		grabAudioThread.setPriority(Thread.MAX_PRIORITY);
		grabAudioThread.start();



	}



	/**
	 * Shows the window, then shows either the license page or the main interface. init runs only
	 * after Agree, or directly when config.xml already records agreement for appVer.
	 * keepSystemAwake starts in both cases, while the license is still showing as well.
	 */
	public static void main(String args[]) {
		demo.setSize(default_app_width, default_app_height);
		demo.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		Image  appImg = Toolkit.getDefaultToolkit().getImage(Visualizer.class.getResource("image/visualizer_1080.png"));
		demo.setIconImage(appImg);
		demo.setVisible(true);


		// An empty result, returned when there is no file or no attribute, never equals appVer, so
		// a first run always shows the license.
		String agree_eula_version = loadEULA_agree_ver();

		if( !agree_eula_version.equals(appVer) ) {
			try {
				JEditorPane jep = new JEditorPane();
				jep.setEditable(false);

				jep.setContentType("text/html");

				HTMLEditorKit kit = new HTMLEditorKit();
				jep.setEditorKit(kit);

				// add some styles to the html
				StyleSheet styleSheet = kit.getStyleSheet();


				styleSheet.addRule("body { "
						+ "font-family: Arial,Helvetica Neue,Helvetica,sans-serif;"
						+ " "
						+ "color: #333333;"
						+ " line-height: 1.3;"
						+ " font-size: 15px;"
						+ " }"
						+ " h1 {"
							+ " text-align:center;"
							+ " padding:0 0 15px 0;"
							+ " border-bottom:#cccccc 1px solid;"
							+ " font-size:1.6em;"
						+ "}"
						+ " ul {"
							+ " list-style:disc;"
						+ "}"
						+ " li {"
							+ " margin:0 0 8px 0;"
						+ "}"
						+ " a {"
							+ " color:#00b2f0;"
							+ " text-decoration:underline;"
						+ "}"
						+ " a:hover {"
							+ " color:#00b2f0;"
							+ " text-decoration:none;"
						+ "}"
				);



				jep.setPage(Visualizer.class.getResource("EULA/agreement.html"));
				JScrollPane jsp = new JScrollPane(jep,
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
				);

				demo.setTitle("Acme Visualizer - End User License Agreement");
				demo.getContentPane().setLayout(new BorderLayout());
				demo.getContentPane().add(jsp, BorderLayout.CENTER);
				jsp.setBounds(0, 0, 800, 550);
				JButton disagreeEULA_Btn = new JButton("Disagree");
				JButton agreeEULA_Btn = new JButton("Agree");
				JPanel eulaBottomPanel = new JPanel();

				eulaBottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
				eulaBottomPanel.add(disagreeEULA_Btn);
				eulaBottomPanel.add(agreeEULA_Btn);
				// Agree starts disabled. The viewport listener below enables it once the text has
				// been scrolled to the bottom.
				agreeEULA_Btn.setEnabled(false);
				disagreeEULA_Btn.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						System.exit(0);
					}
				});

				agreeEULA_Btn.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						// A MouseListener still gets clicks on a disabled button, so the handler
						// ignores them here until the button is enabled.
						if(!agreeEULA_Btn.isEnabled()) return;
						demo.getContentPane().removeAll();
						demo.getContentPane().repaint();
						demo.getContentPane().validate();


						// A new instance builds the full interface in the same window. init ends
						// with saveAppSetting, which records the agreement for this version.
						Visualizer app = new Visualizer();
						app.init();
					}
				});

				demo.getContentPane().add(eulaBottomPanel, BorderLayout.SOUTH);

				demo.setSize(800, 600);
				demo.setVisible(true);


				// Runs on every viewport change. The button is enabled when the scroll value plus
				// the visible amount reaches the maximum. With a maximum of 3000 and 550 visible,
				// that happens at value 2450.
				jsp.getViewport().addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent arg0) {
						Adjustable sb = jsp.getVerticalScrollBar();
						int val = sb.getValue();
						int lowest = val + sb.getVisibleAmount();
						int max = sb.getMaximum();
						// A value of 0 is excluded, so a scroll bar still at the top, before the
						// page has laid out, cannot enable the button.
						boolean atBottom = (max == lowest);
						if (!atBottom || val == 0)
							return;

						// Viewport scrolled to the bottom.
						agreeEULA_Btn.setEnabled(true);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// Agreement is already on file for this version, so the main interface is built right
			// away.
			Visualizer app = new Visualizer();
			app.init();

			demo.setVisible(true);
		}


		keepSystemAwake();
	}


	/**
	 * Starts a thread that never ends. Every 10 s it moves the pointer one pixel down and right of
	 * the position it read, then one pixel up and left of it. Failures, such as a Robot that
	 * cannot be created, are printed and the loop keeps going.
	 */
	private static void keepSystemAwake() {

		Thread awakeThread = new Thread(new Runnable() {
			public void run() {
				while(true) {

					try {
						Thread.sleep(10000);

						Point mouseLoc = MouseInfo.getPointerInfo().getLocation();

						Robot rob = new Robot();
						rob.mouseMove(mouseLoc.x+1, mouseLoc.y+1);
						rob.mouseMove(mouseLoc.x-1, mouseLoc.y-1);

						System.out.println("awake test !!!");
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		awakeThread.start();



	}

	/**
	 * Returns the eula_agree_ver attribute of the first app_configs element in config.xml. It
	 * returns an empty string when the file is missing, unreadable, or has no such attribute, and
	 * main then shows the license.
	 */
	private static String loadEULA_agree_ver() {
		String agree_eula_version = "";
		try {
			File file = new File("config.xml");
			if (file.exists() && !file.isDirectory()) {

				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				Document document = documentBuilder.parse(file);


				NodeList app_configs = document.getElementsByTagName("app_configs");

				Element node = (Element)app_configs.item(0);


				NamedNodeMap attributes = node.getAttributes();
				int numAttrs = attributes.getLength();


				for (int i = 0; i < numAttrs; i++) {

					Attr attr = (Attr)attributes.item(i);

					String attrName = attr.getNodeName();

					String attrValue = attr.getNodeValue();

					if( attrName == "eula_agree_ver" )
					{
						agree_eula_version = attrValue;
						return agree_eula_version;
					}
				}


			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// Reached only when no eula_agree_ver attribute was found, so the value returned is still
		// the empty string.
		return agree_eula_version;
	}
}
