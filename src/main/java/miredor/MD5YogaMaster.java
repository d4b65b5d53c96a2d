/*
 * Edits the pose of a skeletal MD5 model: Swing panels drawn in the 3D scene edit per-joint
 * angles, limits, locks and labels held in boneInfoMap, and each frame updateStillAnimation turns
 * the angles into a one-frame animation that replaces the current one. Pose data is '#key=value'
 * text whose keys BoneInfoDataHash builds; openData reads it and getExportData writes it.
 * simpleInitGame calls createDesktop, whose Swing-thread task builds the panels and then calls
 * finishCreateDesktop, which loads a default model and pose and sets modelLoaded, the flag that
 * gates the per-frame update. The Anime box swaps in a looping sweep between bind pose and chosen
 * angles.
 */
package miredor;

import bone.BonePoseInfo;
import bone.BonePoseInfoData;
import bone.BonePoseInfoPanel;

import com.jme.animation.Bone;
import com.jme.app.SimpleGame;
import com.jme.bounding.BoundingBox;
import com.jme.input.FirstPersonHandler;
import com.jme.input.KeyBindingManager;
import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.input.action.InputActionEvent;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.scene.state.LightState;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;
import com.jmex.awt.swingui.JMEAction;
import com.jmex.awt.swingui.JMEDesktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.sourceforge.akjrcp.commons.util.FileNameUtils;

import md5reader.MD5MeshReader;

import model.Model;
import model.SkeletalKeyFrame;
import model.SkeletalModel;
import model.SkeletalModelInstance;
import model.Skeleton;
import model.animation.Animation;
import model.animation.AnimationAnimator;
import model.animation.AnimationController;
import model.animation.SkeletalAnimation;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

import utils.JMUtils;

/**
 * MD5Motion ツールズ
 *
 */
public class MD5YogaMaster extends SimpleGame {

	/**
	 * Upper bound of the randomLevel slider. randomAll multiplies the slider value by 0.02, so the
	 * maximum of 50 gives 1.0 and the default of 25 gives 0.5.
	 */
	private static final int MAX_RANDOMLEVEL = 50;

	private static final Logger logger = Logger.getLogger(MD5YogaMaster.class.getName());

	/**
	 * Editor for the root joint (index 0 of the joint names), which gets no button. boneInfoPanel
	 * below edits whichever non-root joint button was last clicked.
	 */
	private BonePoseInfoPanel boneInfoRootPanel;

	/**
	 * Holds one button per non-root joint. Each button's tooltip always holds the joint key; its
	 * text may be replaced by a label. The click handler and findBoneInfoButton look joints up by
	 * tooltip, so the text can change freely.
	 */
	private JPanel boneInfoButtonList;

	private Node guiNode;

	/**
	 * Set by the show-bone checkbox or the "bones" command; simpleRender switches the instance to
	 * skeleton mode 1 while it is true.
	 */
	private boolean boneOn;

	Node sceneRootNode;

	private JCheckBox overwrite;

	private JTextField fileName;

	private JTextField exportDir;

	/**
	 * Current model; getBoneKeyNames, syncBoneAngles and switchAnime read its skeleton, so they
	 * need openModel to have run first.
	 */
	SkeletalModel skeltonModel;

	/**
	 * Controller of bodyInstance. Every pose change removes its animator at index 0 and adds a new
	 * one, so only one animation is ever installed at a time.
	 */
	private AnimationController bodyAnimator;

	private SkeletalModelInstance bodyInstance;

	private Animation bodyAnimation;

	private AnimationAnimator animationAnimator;

	/**
	 * Deep copy of the bind pose. Every built pose multiplies the user rotation into a fresh clone
	 * of these rotations, so edits are always relative to the bind pose and never accumulate from
	 * frame to frame.
	 */
	private SkeletalKeyFrame baseKeyFrame;

	private BonePoseInfoPanel boneInfoPanel;

	private JSlider randomLevel;

	/**
	 * Raw lines of the last loaded pose file. openModel replays them, so settings carry over to a
	 * newly opened model's joints that have the same names.
	 */
	private List lastOpenedData;

	/**
	 * Joint key to pose info. openModel clears and refills it, and every lookup goes through
	 * findBonePoseInfo.
	 */
	private Map<String, BonePoseInfo> boneInfoMap = new HashMap<String, BonePoseInfo>();

	/**
	 * カメラなどのコントロールが可能かどうかのフラグ
	 */
	private boolean enableShortcut = true;

	/**
	 * Stays false until finishCreateDesktop has loaded the model and pose, so updateStillAnimation
	 * does nothing while bodyAnimator and baseKeyFrame are still unset.
	 */
	private boolean modelLoaded;

	/**
	 * While true, simpleUpdate stops rebuilding the still pose and the looping animation from
	 * switchAnime keeps playing.
	 */
	private boolean doAnimation;

	/**
	 * Chooses which half comes first in the loop built by switchAnime: the sweep from the chosen
	 * angles back to the bind pose, or the sweep out from the bind pose.
	 */
	private boolean startRandom = true;

	float angle = 0;

	float add = 1;

	/**
	 * Key/value data of the last loaded pose file. defaultAll restores from it. It starts with an
	 * empty map, and then every getter returns the value passed to it.
	 */
	private BoneInfoDataHash poseInfoDataHash = new BoneInfoDataHash(new HashMap());

	/**
	 * Set by screenShot and cleared by simpleRender once the capture is taken.
	 */
	private boolean doShot = false;

	private JMEDesktop desktop;

	/**
	 * Euler angles (0, π/2, 0), a quarter turn about Y. syncBoneAngles and switchAnime multiply it
	 * into the root joint's rotation.
	 */
	private Quaternion y90 = new Quaternion(new float[] { 0, (float) Math.PI / 2, 0 });

	/**
	 * Toggled by the Home key; decides whether the desktop is shown again after a screenshot.
	 */
	private boolean visibleControls = true;

	/**
	 * メイン処理。
	 *
	 * @param args コマンドラインの引数
	 */
	public static void main(String[] args) {
		final MD5YogaMaster app = new MD5YogaMaster();
		// ALWAYS_SHOW_PROPS_DIALOG shows the display settings dialog before the game loop starts;
		// start() then runs simpleInitGame and the update/render loop.
		app.setDialogBehaviour(ALWAYS_SHOW_PROPS_DIALOG);
		app.start();
	}

	public void openData(InputStream stream) {
		try {
			// Reads every line at once and passes them to openData(List). I/O errors are printed
			// and leave the current pose as it is.
			openData(IOUtils.readLines(stream));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream whether reading succeeded or not, so callers
			// such as openData() need not close it.
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * Parses pose lines into a map and applies it to every joint. Only lines that start with '#'
	 * and contain '=' become entries. For example "#Neck_rotX=30.0" yields key "Neck_rotX" and
	 * value "30.0". Reading stops at "#end_data", the marker getExportData writes last.
	 */
	public void openData(List lastOpenedData) {
		this.lastOpenedData = lastOpenedData;
		try {
			Map map=new HashMap<String, String>();
			for (int i = 0; i < lastOpenedData.size(); i++) {
				String s = (String) lastOpenedData.get(i);
				if (s.equals("#end_data")) {
					break;// 処理終了
				}
				if (s.startsWith("#")) {
					if (s.indexOf("=") != -1) {
						// The split is on every '=', and only the first two parts are kept. "#a="
						// splits into a single part and is skipped by the length check. A later
						// duplicate key overwrites an earlier one.
						String[] keyValue = s.substring(1).split("=");
						if (keyValue.length > 1) {
							map.put(keyValue[0], keyValue[1]);
							System.out.println("pud-data:" + keyValue[0] + "," + keyValue[1]);
						}
					}
				}
			}
			// Replaces the whole hash, but each getter below falls back to the joint's current
			// value, so a file that has only some keys changes only those values.
			poseInfoDataHash = new BoneInfoDataHash(map);

			String[] jointNames = getBoneKeyNames();
			for (int i = 0; i < jointNames.length; i++) {
				BonePoseInfo info = findBonePoseInfo(jointNames[i]);
				if (info != null) {
					// Each getter parses the stored float and truncates it to int, so a saved 30.7
					// loads as 30. When the key is absent, it returns the current value passed in.
					info.setAngleX(poseInfoDataHash.getRotX(jointNames[i], (int) info.getAngleX()));
					info.setAngleY(poseInfoDataHash.getRotY(jointNames[i], (int) info.getAngleY()));
					info.setAngleZ(poseInfoDataHash.getRotZ(jointNames[i], (int) info.getAngleZ()));
					info.setMinAngleX(poseInfoDataHash.getMinRotX(jointNames[i], (int) info.getMinAngleX()));
					info.setMinAngleY(poseInfoDataHash.getMinRotY(jointNames[i], (int) info.getMinAngleY()));
					info.setMinAngleZ(poseInfoDataHash.getMinRotZ(jointNames[i], (int) info.getMinAngleZ()));
					info.setMaxAngleX(poseInfoDataHash.getMaxRotX(jointNames[i], (int) info.getMaxAngleX()));
					info.setMaxAngleY(poseInfoDataHash.getMaxRotY(jointNames[i], (int) info.getMaxAngleY()));
					info.setMaxAngleZ(poseInfoDataHash.getMaxRotZ(jointNames[i], (int) info.getMaxAngleZ()));
					// Unlike the angles, lock has no fallback: a joint with no lock key in the
					// file becomes unlocked.
					info.setLock(poseInfoDataHash.isLocked(jointNames[i]));

					// The label is also set without a fallback, so an absent key clears it to
					// null. The button then shows the joint key instead.
					String labelName = poseInfoDataHash.getLabelName(jointNames[i]);
					info.setLabelName(labelName);
					if (labelName == null) {
						labelName = jointNames[i];
					}

					// UI も更新する
					JButton button = findBoneInfoButton(jointNames[i]);
					if (button != null) {
						button.setText(labelName);
					}

					// A disabled joint gets a greyed-out button and a disabled info. getExportData
					// then writes only its disable flag. Nothing in this method enables a joint
					// again.
					if (poseInfoDataHash.isDisabled(jointNames[i])) {
						System.out.println("disable:" + jointNames[i]);
						if (button != null) {
							button.setEnabled(false);
						}
						BonePoseInfo info2 = findBonePoseInfo(jointNames[i]);
						if (info2 != null) {
							info2.setEnabled(false);
						}
					}
				} else {
					logger.warning("no pose info:" + jointNames[i]);
				}
			}
			// Refreshes the button grid and both editors so they show the values just set.
			boneInfoButtonList.updateUI();
			boneInfoRootPanel.update();
			boneInfoPanel.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boneInfoPanel.update();

	}

	/**
	 * Linear search over the grid by tooltip, which holds the joint key. It returns null for the
	 * root joint and for any unknown key.
	 */
	private JButton findBoneInfoButton(String boneKey) {
		Component[] comp = boneInfoButtonList.getComponents();
		for (int i = 0; i < comp.length; i++) {
			if (comp[i] instanceof JButton) {
				if (((JButton) comp[i]).getToolTipText().equals(boneKey)) {
					return (JButton) comp[i];
				}
			}
		}
		return null;
	}

	/**
	 * モデルを開く
	 *
	 * @param inputMd5mesh
	 */
	public void openModel(File inputMd5mesh) {
		try {
			// The cast assumes the reader returns a skeletal model. Read errors are printed and
			// leave the previous model in place.
			SkeletalModel model = (SkeletalModel) loadModel(inputMd5mesh);
			logger.info("model loaded:" + model);
			openModel(model);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * リソースからモデルを読み込みます。
	 *
	 * @param url リソースのURL
	 */
	public void openModel(URL url) {
		try {
			openModel((SkeletalModel) loadModel(url));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds all per-joint state for the new model: the base key frame, the still animation, the
	 * pose infos and the joint buttons, and then the scene instance. It is synchronized with
	 * updateStillAnimation, which the render thread runs every frame.
	 */
	public synchronized void openModel(SkeletalModel skeltonModel) {
		skeltonModel.getMeshes();
		this.skeltonModel = skeltonModel;

		try {
			/**
			 * clone
			 */
			baseKeyFrame = cloneSkeletalKeyFrame(this.skeltonModel.getBindSkeletal());

			// Initial animation for the new instance: a single key frame equal to the bind pose.
			bodyAnimation = createStillAnimation(this.skeltonModel.getSkeleton());
			String[] jointNames = getBoneKeyNames();

			// 回転角設定用UPの作成
			// 関節ボタンのリセット
			boneInfoButtonList.removeAll();
			boneInfoMap.clear();
			boolean hasSet = false;
			for (int i = 0; i < jointNames.length; i++) {

				JButton button = null;
				// Index 0 is treated as the root: it goes to the root editor, is built with the
				// root flag set, and gets no button.
				if (i == 0) {// root
					BonePoseInfo item = new BonePoseInfoData(true);
					item.setKeyName(jointNames[i]);
					boneInfoRootPanel.setTargetInfo(item);
					boneInfoMap.put(item.getKeyName(), item);
				} else {

					button = new JButton(jointNames[i]);
					button.setToolTipText(jointNames[i]);
					// The handler reads the joint key back from the tooltip instead of capturing
					// the loop index, so it still works after openData relabels the button.
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JButton srcButton = (JButton) e.getSource();
							BonePoseInfo pose = findBonePoseInfo(srcButton.getToolTipText());
							if (pose != null) {
								boneInfoPanel.setTargetInfo(pose);
							} else {
								logger.warning("no info:" + srcButton.getToolTipText());
							}

						}

					});
					button.setMargin(new Insets(3, 0, 3, 0));
					boneInfoButtonList.add(button);
					BonePoseInfo item = new BonePoseInfoData(false);
					item.setKeyName(jointNames[i]);
					boneInfoMap.put(item.getKeyName(), item);
					// The first non-root joint becomes the selection of boneInfoPanel, so that
					// editor always has a target after loading.
					if (!hasSet) {
						boneInfoPanel.setTargetInfo(item);
						hasSet = true;
					}

				}

			}

			/**
			 * before unlink instance
			 */
			if (bodyInstance != null) {
				rootNode.detachChild(bodyInstance);
				bodyInstance = null;
			}
			bodyInstance = new SkeletalModelInstance(this.skeltonModel);
			// Geometric state is computed before the bounding box is set and updated at 371, after
			// the first animation update has posed the mesh.
			bodyInstance.updateGeometricState(0f, true);
			bodyInstance.setModelBound(new BoundingBox());
			bodyAnimator = bodyInstance.addAnimationController();
			animationAnimator = bodyAnimator.addAnimation(bodyAnimation);
			animationAnimator.setInterpolationThreshold(0.0f); // Force frame
			// interpolation

			bodyAnimator.update(0f);
			bodyInstance.updateModelBound();
			/**
			 * add before updateRenderState()
			 */
			rootNode.attachChild(bodyInstance);

			// Render states set on rootNode in simpleInitGame, such as the lights, reach the new
			// child only after this call.
			rootNode.updateRenderState();
			// Replays the last pose file so the new joints get its angles, limits, labels and
			// flags.
			if (lastOpenedData != null) {
				openData(lastOpenedData);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Casts the game's input handler to FirstPersonHandler. Passing false stops keyboard camera
	 * movement and, through enableShortcut, the shortcut keys in simpleUpdate, so typing into
	 * Swing fields does not move the camera.
	 */
	public void enableKeyboardInput(boolean b) {
		logger.info("set key input:" + b);
		// カメラを自由に動かせるハンドラを無効化する
		FirstPersonHandler fph = (FirstPersonHandler) input;
		fph.getKeyboardLookHandler().setEnabled(b);
		enableShortcut = b;
	}

	/**
	 * ディスクトップの作成。
	 */
	public void createDesktop() {
		// Desktopの追加
		guiNode = new Node("gui");
		// The ortho queue draws the GUI in screen space over the scene; simpleRender draws guiNode
		// itself.
		guiNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		// A 420×750 Swing desktop rendered as scene geometry and fed by the game's input handler.
		desktop = new JMEDesktop("desktop", 420, 750, input);
		desktop.getJDesktop().setBackground(new Color(1f, 1f, 1f, 1f));
		guiNode.attachChild(desktop);
		// Offsets the desktop by half its width and half its height plus 20 pixels, placing its
		// corner near the screen origin.
		desktop.getLocalTranslation().set(desktop.getJDesktop().getSize().width / 2,
				desktop.getJDesktop().getSize().height / 2 + 20, 0);

		// Swing components are built on the event thread. finishCreateDesktop runs at the end of
		// this task because openModel fills boneInfoButtonList and both editors, which must exist
		// by then.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				desktop.getJDesktop().setBackground(new Color(0f, 0f, 1f, 0f));
				final JPanel topPanel = new JPanel();

				topPanel.setBackground(new Color(0f, 0f, 0f, 0f));
				desktop.getJDesktop().add(topPanel);

				JButton openButton = new JButton("model");
				topPanel.add(openButton);

				openButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						openModel();
					}
				});

				topPanel.setLayout(new FlowLayout());
				JButton exportButton = new JButton("export");
				exportButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chooseExportDir(desktop.getJDesktop());
					}
				});
				topPanel.add(exportButton);
				exportDir = new JTextField();
				exportDir.setColumns(16);
				// The default export directory is the documents folder on Windows and the user's
				// home directory elsewhere.
				if (SystemUtils.IS_OS_WINDOWS) {
					exportDir.setText(FileNameUtils.getMyDocumentsPath());
				} else {
					exportDir.setText(System.getProperty("user.home"));
				}
				topPanel.add(exportDir);
				topPanel.setLocation(0, 0);
				// The top panel is 330 pixels high. The joint scroll pane starts at y = 330 and is
				// 150 high, and boneInfoPanel starts at 480 = 330 + 150.
				topPanel.setSize(desktop.getJDesktop().getWidth(), 330);

				JCheckBox boneCheck = new JCheckBox("show bone");
				topPanel.add(boneCheck);
				// The checkbox starts disabled. Its first listener sets boneOn; the second updates
				// the GUI node's render state as a JMEAction through the game's input handler.
				boneCheck.setEnabled(false);
				boneCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JCheckBox source = (JCheckBox) e.getSource();
						boneOn = source.isSelected();
					}
				});
				boneCheck.addActionListener(new JMEAction("my action", input) {
					public void performAction(InputActionEvent evt) {
						logger.info("updated");
						guiNode.updateRenderState();
					}
				});

				fileName = new JTextField();
				fileName.setText("pose_data");
				fileName.setColumns(12);
				topPanel.add(fileName);

				JButton saveButton = new JButton("save");
				topPanel.add(saveButton);
				saveButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The file name comes from the text field. When "ow" is unchecked, save
						// picks a free name instead of overwriting.
						save(fileName.getText(), overwrite.isSelected());
					}
				});

				overwrite = new JCheckBox("ow");
				overwrite.setToolTipText("overwrite or not");
				topPanel.add(overwrite);

				JButton loadButton = new JButton("load");
				topPanel.add(loadButton);
				loadButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						openData();
					}
				});

				randomLevel = new JSlider() {
					// A fixed 60×10 preferred size keeps the slider small enough to share the flow
					// row with the buttons.
					public Dimension getPreferredSize() {
						return new Dimension(60, 10);
					}
				};

				randomLevel.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent e) {
						JSlider asource = (JSlider) e.getSource();
						// The tooltip always shows the slider's current value, since there is no
						// separate label.
						asource.setToolTipText(asource.getValue() + "");
					}

				});

				// Range 0–50 with a start value of 25; randomAll scales it to 0–1.0.
				randomLevel.setMaximum(MAX_RANDOMLEVEL);

				randomLevel.setValue(25);
				topPanel.add(randomLevel);
				JButton randomButton = new JButton("Rand");
				randomButton.setToolTipText("random it");
				randomButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						randomAll();
					}
				});
				topPanel.add(randomButton);

				JButton defaultButton = new JButton("Deta");
				defaultButton.setToolTipText("back to default readed data");
				defaultButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						defaultAll();
					}
				});
				topPanel.add(defaultButton);

				JButton zeroButton = new JButton("Zero");
				zeroButton.setToolTipText("set all value to zero");
				zeroButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						zeroAll();
					}
				});
				topPanel.add(zeroButton);

				JCheckBox checkAnime = new JCheckBox("Anime");
				checkAnime.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JCheckBox source = (JCheckBox) e.getSource();
						switchAnime(source.isSelected());
					}
				});
				topPanel.add(checkAnime);
				// Keyboard shortcuts are disabled while the mouse is over this panel and enabled
				// again when it leaves.
				topPanel.addMouseListener(new KeyInputControler());

				boneInfoButtonList = new JPanel();
				boneInfoButtonList.setLayout(new GridLayout(0, 4));
				boneInfoButtonList.addMouseListener(new KeyInputControler());

				boneInfoRootPanel = new BonePoseInfoPanel(true);
				topPanel.add(boneInfoRootPanel);

				JButton screenButton = new JButton("Image");
				// Taking a screenshot touches the renderer, so the action is queued to the render
				// thread instead of running on the Swing thread.
				screenButton.addActionListener(new ErrorCatchingGLActionListener() {
					public void doGLAction(ActionEvent ae) {
						screenShot();
					}
				});
				topPanel.add(screenButton);

				// scroll
				boneInfoButtonList.setSize(400, 150);
				JScrollPane scrollPanel = new JScrollPane(boneInfoButtonList);
				desktop.getJDesktop().add(scrollPanel);
				scrollPanel.setLocation(0, 330);
				scrollPanel.setSize(420, 150);

				scrollPanel.setVisible(true);
				logger.info("desktop updated");
				logger.info("top-panel:" + topPanel.getSize());

				logger.info("desktop" + desktop.getJDesktop().getSize());

				boneInfoPanel = new BonePoseInfoPanel(false);
				boneInfoPanel.setLocation(0, 480);
				boneInfoPanel.setSize(420, 300);
				desktop.getJDesktop().add(boneInfoPanel);

				desktop.getJDesktop().updateUI();

				finishCreateDesktop();

			}
		});

		// The GUI node is never culled and is given light combine mode 0. Its state is updated
		// once here, before the Swing task has added any components.
		guiNode.setCullMode(SceneElement.CULL_NEVER);
		guiNode.setLightCombineMode(0);
		guiNode.updateRenderState();
		guiNode.updateGeometricState(0f, true);

		// The cursor is needed to click the Swing controls.
		MouseInput.get().setCursorVisible(true);
	}

	private void finishCreateDesktop() {
		// The relative path resolves against the working directory. Load errors are only printed,
		// and the pose resource is still applied afterwards.
		openModel(new File("datas/models/girl001.md5mesh"));

		openData(getClass().getResourceAsStream("/miredor/hair_model_default_pose.txt"));
		// Set last, so per-frame pose updates start only once a model and its pose infos exist.
		modelLoaded = true;
	}

	/**
	 * Only directories can be chosen. Cancelling leaves the export field unchanged.
	 */
	private void chooseExportDir(Component component) {
		JFileChooser file = new JFileChooser("choose export");
		file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		file.setVisible(true);

		int selected = file.showOpenDialog(component);
		if (selected == JFileChooser.APPROVE_OPTION) {
			File selectedFile = file.getSelectedFile();
			if (selectedFile != null) {
				exportDir.setText(selectedFile.getAbsolutePath());
			}
		}
	}

	/**
	 * The AWT file dialog blocks until it closes. getFile is null when the user cancels. The
	 * temporary parent frame is disposed in both cases.
	 */
	public void openModel() {
		Frame dialogParent = new Frame();
		FileDialog fd = new FileDialog(dialogParent, "load model");
		fd.setVisible(true);
		String fileName = fd.getFile();
		if (fileName != null) {
			File modelFile = new File(fd.getDirectory(), fileName);
			openModel(modelFile);
		}
		dialogParent.dispose();
	}

	public void openData() {
		Frame dialogParent = new Frame();
		FileDialog fd = new FileDialog(dialogParent, "load pose");
		fd.setVisible(true);
		String fileName = fd.getFile();
		if (fileName != null) {
			File poseFile = new File(fd.getDirectory(), fileName);
			try {
				// openData(InputStream) closes this stream when it is done.
				openData(new FileInputStream(poseFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		dialogParent.dispose();
	}

	/**
	 * Builds a looping animation at 15 fps with halfFrames = 45, which gives 3 seconds per half
	 * and frameTime = 1/15 s. A key frame at step f rotates each joint by f/45 of its set angles,
	 * so f = 45 gives the full pose. At f = 0 fromAngles is skipped, which leaves the identity and
	 * therefore the bind pose, with the root still turned by y90. Unchecking only clears
	 * doAnimation; simpleUpdate then installs the still pose again.
	 */
	private void switchAnime(boolean selected) {
		doAnimation = selected;

		if (doAnimation) {
			SkeletalAnimation animation = new SkeletalAnimation();
			float fps = 15.0f;
			int halfFrames = (int) (fps * 3);// 3 sec
			float frameTime = 1.0f / fps;

			// set base frame
			animation.setBaseFrame(cloneSkeletalKeyFrame(baseKeyFrame));

			// set joints
			String[] jointNames = skeltonModel.getSkeleton().getJointNames();
			logger.info("joint names=" + jointNames.length);

			animation.setSkeleton(skeltonModel.getSkeleton());

			if (startRandom) {

				// The first half runs f = 44 down to 0 at time (45 − f)/15 s: f = 44 at 0.067 s
				// and f = 0 at 3.0 s. The model moves from near the full pose back to the bind
				// pose. Bits 46+f, from 90 down to 46, mark these frames as supplied.
				for (int frame = halfFrames - 1; frame >= 0; frame--) {
					// set each frame poses
					SkeletalKeyFrame skf = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int joint = 0; joint < jointNames.length; joint++) {
						BonePoseInfo info = findBonePoseInfo(jointNames[joint]);

						if (info != null) {
							// create quaternion from angle
							Quaternion quat = new Quaternion();
							if (frame != 0) {
								quat.fromAngles((float) frame / (float) halfFrames * info.getAngleX()
										* FastMath.DEG_TO_RAD, info.getAngleY() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames), info.getAngleZ() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames));
							}
							if (info.isRoot()) {
								quat.multLocal(y90);
							}
							// Rotation = (scaled joint rotation) × (bind rotation). The same
							// composition is used in syncBoneAngles, so the loop's full-pose
							// frames match the still pose.
							skf.rotations[joint].set(quat.mult(baseKeyFrame.rotations[joint]));
						}
					}
					// increment time
					skf.time = frameTime * (halfFrames - frame);
					animation.addKeyFrame(skf);
					animation.getSuppliedPositions().set(halfFrames + 1 + frame, true);
					animation.getSuppliedRotations().set(halfFrames + 1 + frame, true);

				}

				// The second half runs f = 0 to 45 at time (f + 46)/15 s, from 3.07 s to 6.07 s,
				// sweeping from the bind pose out to the full pose. It uses bits 0..45. Together
				// with the first half, that gives 91 frames and bits 0..90.
				for (int frame = 0; frame <= halfFrames; frame++) {
					// set each frame poses
					SkeletalKeyFrame skf = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int joint = 0; joint < jointNames.length; joint++) {
						BonePoseInfo info = findBonePoseInfo(jointNames[joint]);

						if (info != null) {
							// create quaternion from angle

							Quaternion quat = new Quaternion();
							if (frame != 0) {
								quat.fromAngles((float) frame / (float) halfFrames * info.getAngleX()
										* FastMath.DEG_TO_RAD, info.getAngleY() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames), info.getAngleZ() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames));
							}
							if (info.isRoot()) {
								quat.multLocal(y90);
							}
							skf.rotations[joint].set(quat.mult(baseKeyFrame.rotations[joint]));
						}
					}
					// increment time
					skf.time = frameTime * frame + frameTime * (halfFrames + 1);
					animation.addKeyFrame(skf);
					animation.getSuppliedPositions().set(frame, true);
					animation.getSuppliedRotations().set(frame, true);
				}
			} else {
				// Reverse order: f = 0 to 45 at f/15 s, from 0 to 3.0 s, out to the full pose,
				// marked by bits 0..45.
				for (int frame = 0; frame <= halfFrames; frame++) {
					// set each frame poses
					SkeletalKeyFrame skf = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int joint = 0; joint < jointNames.length; joint++) {
						BonePoseInfo info = findBonePoseInfo(jointNames[joint]);

						if (info != null) {
							// create quaternion from angle

							Quaternion quat = new Quaternion();
							if (frame != 0) {
								quat.fromAngles((float) frame / (float) halfFrames * info.getAngleX()
										* FastMath.DEG_TO_RAD, info.getAngleY() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames), info.getAngleZ() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames));
							}
							if (info.isRoot()) {
								quat.multLocal(y90);
							}
							skf.rotations[joint].set(quat.mult(baseKeyFrame.rotations[joint]));
						}
					}
					// increment time
					skf.time = frameTime * frame;
					animation.addKeyFrame(skf);
					animation.getSuppliedPositions().set(frame, true);
					animation.getSuppliedRotations().set(frame, true);
				}

				// Then f = 44 down to 0 at (45 − f)/15 + 46/15 s, from 3.13 s to 6.07 s, back to
				// the bind pose, marked by bits 90..46.
				for (int frame = halfFrames - 1; frame >= 0; frame--) {
					// set each frame poses
					SkeletalKeyFrame skf = cloneSkeletalKeyFrame(baseKeyFrame);
					for (int joint = 0; joint < jointNames.length; joint++) {
						BonePoseInfo info = findBonePoseInfo(jointNames[joint]);

						if (info != null) {
							// create quaternion from angle
							Quaternion quat = new Quaternion();
							if (frame != 0) {
								quat.fromAngles((float) frame / (float) halfFrames * info.getAngleX()
										* FastMath.DEG_TO_RAD, info.getAngleY() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames), info.getAngleZ() * FastMath.DEG_TO_RAD
										* ((float) frame / (float) halfFrames));
							}
							if (info.isRoot()) {
								quat.multLocal(y90);
							}
							skf.rotations[joint].set(quat.mult(baseKeyFrame.rotations[joint]));
						}
					}
					// increment time
					skf.time = frameTime * (halfFrames - frame) + frameTime * (halfFrames + 1);
					animation.addKeyFrame(skf);
					animation.getSuppliedPositions().set(halfFrames + 1 + frame, true);
					animation.getSuppliedRotations().set(halfFrames + 1 + frame, true);

				}
			}

			// Replaces the still-pose animator in slot 0 with the loop. It uses cycle type 1,
			// where updateStillAnimation uses 0.
			bodyAnimator.removeAnimator(0);
			AnimationAnimator loopAnimator = bodyAnimator.addAnimation(animation);

			loopAnimator.fadeIn(0.01f);
			loopAnimator.setCycleType(1);
			animationAnimator = loopAnimator;

		}
	}

	/**
	 * Restores angles and min/max limits from the last loaded file. Keys the file lacks keep their
	 * current values; lock, label and enabled state are not touched.
	 */
	private void defaultAll() {
		String[] jointNames = getBoneKeyNames();
		for (int i = 0; i < jointNames.length; i++) {
			BonePoseInfo info = findBonePoseInfo(jointNames[i]);

			if (info != null) {

				info.setAngleX(poseInfoDataHash.getRotX(jointNames[i], (int) info.getAngleX()));
				info.setAngleY(poseInfoDataHash.getRotY(jointNames[i], (int) info.getAngleY()));
				info.setAngleZ(poseInfoDataHash.getRotZ(jointNames[i], (int) info.getAngleZ()));
				info.setMinAngleX(poseInfoDataHash.getMinRotX(jointNames[i], (int) info.getMinAngleX()));
				info.setMinAngleY(poseInfoDataHash.getMinRotY(jointNames[i], (int) info.getMinAngleY()));
				info.setMinAngleZ(poseInfoDataHash.getMinRotZ(jointNames[i], (int) info.getMinAngleZ()));
				info.setMaxAngleX(poseInfoDataHash.getMaxRotX(jointNames[i], (int) info.getMaxAngleX()));
				info.setMaxAngleY(poseInfoDataHash.getMaxRotY(jointNames[i], (int) info.getMaxAngleY()));
				info.setMaxAngleZ(poseInfoDataHash.getMaxRotZ(jointNames[i], (int) info.getMaxAngleZ()));
			} else {
				logger.warning("no pose info:" + jointNames[i]);
			}
		}
		boneInfoPanel.update();
		boneInfoRootPanel.update();
	}

	/**
	 * Zeroes only the current angles, so the pose returns to the bind pose plus the root's y90
	 * turn.
	 */
	private void zeroAll() {
		String[] jointNames = getBoneKeyNames();
		for (int i = 0; i < jointNames.length; i++) {
			BonePoseInfo info = findBonePoseInfo(jointNames[i]);
			if (info != null) {
				info.setAngleX(0);
				info.setAngleY(0);
				info.setAngleZ(0);

				// min,maxはリセットしないからおけ
			} else {
				logger.warning("no pose info:" + jointNames[i]);
			}
		}
		boneInfoPanel.update();
		boneInfoRootPanel.update();

	}
	/**
	 * For every unlocked joint, calls info.random with zero offsets and addAngle = slider × 0.02;
	 * a slider value of 25 gives 0.5. When the loop is playing, it is rebuilt so it reflects the
	 * new angles.
	 */
	public void randomAll() {
		String[] jointNames = getBoneKeyNames();
		for (int i = 0; i < jointNames.length; i++) {
			BonePoseInfo info = findBonePoseInfo(jointNames[i]);

			float addAngle = randomLevel.getValue() * 0.02f;

			float xAdd = 0;
			float yAdd = 0;
			float zAdd = 0;
			if (!info.isLock()) {
				info.random(xAdd, yAdd, zAdd, addAngle);
			}

		}

		boneInfoRootPanel.update();
		boneInfoPanel.update();
		if (doAnimation) {
			switchAnime(true);
		}
	}

	/**
	 * Only hides the desktop and raises a flag. The capture happens in simpleRender with the
	 * desktop culled, and the desktop is shown again there if controls are visible.
	 */
	public void screenShot() {
		this.desktop.setCullMode(SceneElement.CULL_ALWAYS);
		doShot = true;
	}

	public void save(String fileName, boolean force) {
		String s = getExportData();

		// Writes exportDir/<name>.txt.
		File file = new File(exportDir.getText(), fileName + ".txt");
		// Without force, FileNameUtils supplies a name that does not exist yet, and its base name
		// is written back into the field so the next save continues from it.
		if (!force) {
			String savedName = FileNameUtils.getNotFoundFileName(file);
			logger.info("savedName:" + savedName);
			file = new File(savedName);
			// ファイル名再設定。有効な空のファイル名まで増える
			this.fileName.setText(FileNameUtils.getRemovedExtensionName(file.getName()));
		}
		try {
			// Writes with the platform default encoding.
			FileUtils.writeStringToFile(file, s);// used default encoding
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// //////////////////////////////////////////////////////////
	// /抽象メソッド //
	// //////////////////////////////////////////////////////////
	/**
	 * JME起動時の初期化処理
	 */
	protected void simpleInitGame() {
		System.out.println(cam.getLeft() + "," + cam.getUp());
		KeyBindingManager.getKeyBindingManager().set("num1", KeyInput.KEY_NUMPAD1);
		KeyBindingManager.getKeyBindingManager().set("num3", KeyInput.KEY_NUMPAD3);
		KeyBindingManager.getKeyBindingManager().set("num7", KeyInput.KEY_NUMPAD7);
		KeyBindingManager.getKeyBindingManager().set("num0", KeyInput.KEY_NUMPAD0);
		KeyBindingManager.getKeyBindingManager().set("control_visible", KeyInput.KEY_HOME);
		KeyBindingManager.getKeyBindingManager().set("screenshot", KeyInput.KEY_INSERT);

		KeyBindingManager.getKeyBindingManager().set("random", KeyInput.KEY_R);

		((FirstPersonHandler) input).getMouseLookHandler().setEnabled(false);

		sceneRootNode = new Node("sceneRootNode");
		rootNode.attachChild(sceneRootNode);
		// Two lights in front of and behind the model replace SimpleGame's default light state on
		// rootNode.
		LightState state = display.getRenderer().createLightState();
		state.attach(JMUtils.createLight(new Vector3f(0, 7, -25)));
		state.attach(JMUtils.createLight(new Vector3f(0, 7, 25)));
		lightState.detachAll();
		rootNode.setRenderState(state);

		createDesktop();
		// This start position matches the num0 preset in simpleUpdate.
		cam.setLocation(new Vector3f(-4.5f, 0, 19));

		logger.info(cam.getDirection() + "");

		// Removes SimpleGame's default key commands so their keys no longer trigger built-in
		// actions while the user types or uses shortcuts.
		KeyBindingManager.getKeyBindingManager().remove("toggle_pause");
		KeyBindingManager.getKeyBindingManager().remove("step");
		KeyBindingManager.getKeyBindingManager().remove("toggle_wire");
		KeyBindingManager.getKeyBindingManager().remove("toggle_lights");
		KeyBindingManager.getKeyBindingManager().remove("toggle_bounds");
		KeyBindingManager.getKeyBindingManager().remove("toggle_depth");
		KeyBindingManager.getKeyBindingManager().remove("toggle_normals");
		KeyBindingManager.getKeyBindingManager().remove("camera_out");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		KeyBindingManager.getKeyBindingManager().remove("parallel_projection");
		KeyBindingManager.getKeyBindingManager().remove("screen_shot");
		KeyBindingManager.getKeyBindingManager().remove("mem_report");

		KeyBindingManager.getKeyBindingManager().remove("screen_shot");

	}

	/**
	 * Joint names in skeleton order; index 0 is treated as the root everywhere. Throws if no model
	 * has been opened.
	 */
	public String[] getBoneKeyNames() {
		return skeltonModel.getSkeleton().getJointNames();
	}

	/**
	 * Debug dump of the scene tree. Each TriMesh batch reports its vertex count as buffer capacity
	 * / 3, three floats per vertex; a null buffer is logged instead.
	 */
	public void printInfo(Spatial input) {

		if (input instanceof Node) {
			Node n = (Node) input;
			System.out.println("node:" + n.getName());
			for (int i = 0; i < n.getQuantity(); i++) {
				printInfo(n.getChild(i));
			}
		} else if (input instanceof TriMesh) {
			TriMesh n = (TriMesh) input;
			int num = n.getBatchCount();
			System.out.println("triMesh:" + n.getName());

			for (int i = 0; i < num; i++) {
				System.out.println(n.getVertexBuffer(i));
				if (n.getVertexBuffer(i) != null) {
					System.out.println(i + "=" + n.getVertexBuffer(i).capacity() / 3);
				} else {
					logger.warning("have empty batch make crash" + n.getName());
				}
			}
		}

	}

	/**
	 * Recursive debug dump that casts every child to Bone.
	 */
	public void printBone(Bone bone) {
		System.out.println(bone.getName() + "," + bone.getLocalTranslation());
		for (int i = 0; i < bone.getQuantity(); i++) {
			printBone((Bone) bone.getChild(i));
		}
	}

	protected void simpleUpdate() {
		// Shortcuts are skipped while the mouse is over the GUI, see KeyInputControler. The
		// else-if chain handles at most one preset per frame.
		if (enableShortcut) {
			if (KeyBindingManager.getKeyBindingManager().isValidCommand("bones", false)) {
				boneOn = !boneOn;
			}
			/**
			 * check number key input
			 */

			if (KeyBindingManager.getKeyBindingManager().isValidCommand("num1_ctrl", false)) {

				System.out.println("num1_c");

			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("num1", false)) {
				// Front view from z = 19, looking down −Z.
				cam.setLocation(new Vector3f(0, 0, 19));
				cam.setDirection(new Vector3f(0, 0, -1));
				cam.setLeft(new Vector3f(1, 0, 0));
				cam.setUp(new Vector3f(0, 1, 0));
				/*
				 * 外部からカメラの状態が変わったことを通知
				 */
				cam.update();

			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("num3", false)) {
				// Side view from x = 19, looking down −X.
				cam.setLocation(new Vector3f(19, 0, 0));
				cam.setDirection(new Vector3f(-1, 0, 0));
				cam.setLeft(new Vector3f(0, 0, -1));
				cam.setUp(new Vector3f(0, 1, 0));
				cam.update();
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("num7", false)) {
				// Top view from y = 19, looking down −Y, with +Z as up.
				cam.setLocation(new Vector3f(0, 19, 0));
				cam.setDirection(new Vector3f(0, -1, 0));
				cam.setLeft(new Vector3f(1, 0, 0));
				cam.setUp(new Vector3f(0, 0, 1));
				cam.update();
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("num0", false)) {
				cam.setLocation(new Vector3f(-4.5f, 0, 19));
				cam.setDirection(new Vector3f(0, 0, -1));
				cam.setLeft(new Vector3f(1, 0, 0));
				cam.setUp(new Vector3f(0, 1, 0));
				cam.update();
			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("screenshot", false)) {
				screenShot();

			} else if (KeyBindingManager.getKeyBindingManager().isValidCommand("random", false)) {
				randomAll();
			}
		}

		// UIコントロール表示品上フラグ
		if (KeyBindingManager.getKeyBindingManager().isValidCommand("control_visible", false)) {
			visibleControls = !visibleControls;

			if (visibleControls) {
				this.desktop.setCullMode(SceneElement.CULL_NEVER);
			} else {
				// 一緒にキーボード入力も元に戻すために無効化
				enableKeyboardInput(true);
				this.desktop.setCullMode(SceneElement.CULL_ALWAYS);
			}
		}

		// The still pose is rebuilt from the current angles every frame; that is how panel edits
		// reach the model.
		if (!doAnimation) {
			updateStillAnimation();
		}
	}

	/**
	 * Deep copy: every position and rotation is a new object. The time field is not copied and
	 * keeps the new frame's default.
	 */
	public SkeletalKeyFrame cloneSkeletalKeyFrame(SkeletalKeyFrame base) {
		SkeletalKeyFrame result = new SkeletalKeyFrame();
		result.positions = new Vector3f[base.positions.length];
		result.rotations = new Quaternion[base.rotations.length];

		for (int i = 0; i < result.positions.length; i++) {
			result.positions[i] = base.positions[i].clone();

		}

		for (int i = 0; i < result.rotations.length; i++) {
			result.rotations[i] = new Quaternion(base.rotations[i]);

		}
		return result;
	}

	/**
	 * Builds the pose from the current angles. Degrees are turned into radians, and each joint
	 * gets fromAngles(x, y, z) × its bind rotation. For the root, y90 is multiplied in before the
	 * bind rotation. For example, angleY = 90 on a non-root joint gives a 90° turn about Y applied
	 * to its bind rotation.
	 */
	private SkeletalKeyFrame syncBoneAngles() {

		SkeletalKeyFrame skf = cloneSkeletalKeyFrame(baseKeyFrame);
		{
			// set joints
			String[] jointNames = skeltonModel.getSkeleton().getJointNames();

			// set each frame poses

			for (int joint = 0; joint < jointNames.length; joint++) {
				BonePoseInfo info = findBonePoseInfo(jointNames[joint]);

				if (info != null) {
					// create quaternion from angle
					Quaternion quat = new Quaternion();
					quat.fromAngles(info.getAngleX() * FastMath.DEG_TO_RAD, info.getAngleY() * FastMath.DEG_TO_RAD, info
							.getAngleZ()
							* FastMath.DEG_TO_RAD);
					if (!info.isRoot()) {
						skf.rotations[joint].set(quat.mult(baseKeyFrame.rotations[joint]));
					}else{
						quat.multLocal(y90);
						skf.rotations[joint].set(quat.mult(baseKeyFrame.rotations[joint]));
					}
				}
			}
		}
		return skf;
	}

	private BonePoseInfo findBonePoseInfo(String key) {
		return boneInfoMap.get(key);
	}

	/**
	 * Installs a one-frame animation of the current pose at slot 0, with a 0.01 s fade-in. It is
	 * synchronized with openModel so it never runs on a half-rebuilt boneInfoMap, and the
	 * modelLoaded check skips it before startup finishes.
	 */
	public synchronized void updateStillAnimation() {

		if (!modelLoaded) {
			return;
		}
		SkeletalKeyFrame skf = syncBoneAngles();
		SkeletalAnimation animation = new SkeletalAnimation();
		animation.setBaseFrame(skf);
		animation.addKeyFrame(skf);

		animation.setSkeleton(skeltonModel.getSkeleton());
		animation.getSuppliedPositions().set(0, true);
		animation.getSuppliedRotations().set(0, true);
		bodyAnimator.removeAnimator(0);
		AnimationAnimator fadeAnimator = bodyAnimator.addAnimation(animation);
		fadeAnimator.fadeIn(0.01f);
		fadeAnimator.setCycleType(0);
		animationAnimator = fadeAnimator;

	}

	public Bone findBone(String name) {
		return null;
	}

	/**
	 * 描画（guiNode）
	 */

	protected void simpleRender() {
		// guiNode is not attached to rootNode, so it is drawn here after the scene.
		this.display.getRenderer().draw(guiNode);

		if (boneOn) {
			this.bodyInstance.setSkeletonMode(1);
		}
		// screenshot中は全ウインドウは非表示にする
		if (doShot) {

			// Asks FileNameUtils for a name based on "pose.png" in the export directory that does
			// not exist yet, and passes it to takeScreenShot without its extension.
			this.display.getRenderer().takeScreenShot(
					FileNameUtils.getRemovedExtensionName(FileNameUtils.getNotFoundFileName(new File(this.exportDir
							.getText(), "pose.png"))));

			doShot = false;
			// もし表示状態であったら
			if (visibleControls) {
				this.desktop.setCullMode(SceneElement.CULL_NEVER);
			}
		}
	}

	/**
	 * Serializes every joint as "#key=value" lines ending in CRLF. A disabled joint gets only
	 * "_disable=1". Others get value, min and max for X, Y and Z, the label (the joint key when no
	 * label is set), and "_lock=1" when locked. For example, angleX 12.0 on Neck gives
	 * "#Neck_rotX=12.0". The text ends with "#end_data", where openData stops reading.
	 */
	public String getExportData() {
		System.out.println("exportdata");
		StringBuffer buf = new StringBuffer();
		try {
			InputStream templateStream = getClass().getResourceAsStream("/miredor/blender_export.txt");
			String pythonTemplate = IOUtils.toString(templateStream);
			templateStream.close();
			StringBuffer propertyBuf = new StringBuffer();

			propertyBuf.append("#version=0.1\r\n");
			propertyBuf.append("#akJ motion tools - RandomPoseEditor\r\n");

			StringBuffer pythonScript = new StringBuffer();

			String[] jointNames = getBoneKeyNames();

			for (int i = 0; i < jointNames.length; i++) {
				BonePoseInfo info = findBonePoseInfo(jointNames[i]);

				if (!info.isEnabled()) {
					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getDisableKey(jointNames[i]));
					propertyBuf.append("=");
					propertyBuf.append("1");
					propertyBuf.append("\r\n");
				} else {
					// x
					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getRotKey(jointNames[i], BoneInfoDataHash.X));
					propertyBuf.append("=");
					propertyBuf.append(info.getAngleX());
					propertyBuf.append("\r\n");

					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getMinRotKey(jointNames[i], BoneInfoDataHash.X));
					propertyBuf.append("=");
					propertyBuf.append(info.getMinAngleX());
					propertyBuf.append("\r\n");

					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getMaxRotKey(jointNames[i], BoneInfoDataHash.X));
					propertyBuf.append("=");
					propertyBuf.append(info.getMaxAngleX());
					propertyBuf.append("\r\n");

					// y
					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getRotKey(jointNames[i], BoneInfoDataHash.Y));
					propertyBuf.append("=");
					propertyBuf.append(info.getAngleY());
					propertyBuf.append("\r\n");

					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getMinRotKey(jointNames[i], BoneInfoDataHash.Y));
					propertyBuf.append("=");
					propertyBuf.append(info.getMinAngleY());
					propertyBuf.append("\r\n");

					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getMaxRotKey(jointNames[i], BoneInfoDataHash.Y));
					propertyBuf.append("=");
					propertyBuf.append(info.getMaxAngleY());
					propertyBuf.append("\r\n");

					// z
					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getRotKey(jointNames[i], BoneInfoDataHash.Z));
					propertyBuf.append("=");
					propertyBuf.append(info.getAngleZ());
					propertyBuf.append("\r\n");

					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getMinRotKey(jointNames[i], BoneInfoDataHash.Z));
					propertyBuf.append("=");
					propertyBuf.append(info.getMinAngleZ());
					propertyBuf.append("\r\n");

					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getMaxRotKey(jointNames[i], BoneInfoDataHash.Z));
					propertyBuf.append("=");
					propertyBuf.append(info.getMaxAngleZ());
					propertyBuf.append("\r\n");

					String keyName = info.getLabelName();
					if (keyName == null) {
						keyName = info.getKeyName();
					}
					propertyBuf.append("#");
					propertyBuf.append(BoneInfoDataHash.getLabelKey(jointNames[i]));
					propertyBuf.append("=");
					propertyBuf.append(keyName);
					propertyBuf.append("\r\n");

					if (info.isLock()) {
						propertyBuf.append("#");
						propertyBuf.append(BoneInfoDataHash.getLockKey(jointNames[i]));
						propertyBuf.append("=");
						propertyBuf.append("1");
						propertyBuf.append("\r\n");
					}

					pythonScript.append("bone=pose.bones['");
					pythonScript.append(jointNames[i]);
					pythonScript.append("']");
					pythonScript.append("\r\n");

					Quaternion q = info.getRotation();
					pythonScript.append("bone.quat=Quaternion(");
					pythonScript.append(q.w);
					pythonScript.append(",");
					pythonScript.append(q.x);
					pythonScript.append(",");
					pythonScript.append(q.y);
					pythonScript.append(",");
					pythonScript.append(q.z);
					pythonScript.append(")");
					pythonScript.append("\r\n");

					pythonScript.append("bone.insertKey(obj,newFrame,Pose.ROT)");
					pythonScript.append("\r\n");

				}
			}

			propertyBuf.append("#end_data");
			propertyBuf.append("\r\n");

			// buf is filled only here, so after any exception above the method returns an empty
			// string.
			buf.append(propertyBuf.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buf.toString();
	}

	/**
	 * Textures are resolved through a CustomLoader tied to the mesh file, so "//" paths are found
	 * next to it. The stream is closed even when parsing fails.
	 */
	private Model loadModel(File file) throws IOException {
		Model m;

		MD5MeshReader reader = new MD5MeshReader();

		reader.setProperty("skin.classloader", new CustomLoader(file));

		InputStream stream = new FileInputStream(file);
		try {
			m = reader.readModel(stream);
		} finally {
			stream.close();
		}
		return m;
	}

	/**
	 * Resolves texture names in this order: a bare ".tga" gets the default white texture; a
	 * doubled ".tga" is trimmed; an existing file path is used as given; a "//" path is looked up
	 * in the mesh's folder; then the classpath is tried. Any other ".tga" except "_d.tga" falls
	 * back to white, and anything else returns null.
	 */
	public class CustomLoader extends ClassLoader {
		private File file;

		private String defaultResouce = "/textures/white.tga";

		public CustomLoader(File file) {
			this.file = file;
		}

		public URL getResource(String name) {
			System.out.println("resource:" + name);

			// no base name, use the default texture
			if (name.equals(".tga")) {

				logger.info("load default texture:" + defaultResouce);
				return this.getClass().getResource(defaultResouce);

			}

			// こうなってたらまず tga じゃない
			if (name.endsWith(".tga.tga")) {
				name = name.substring(0, name.length() - 4);
			}

			File pathFile = new File(name);// frompath
			if (pathFile.exists() && pathFile.isFile()) {
				try {
					return pathFile.toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			// auto load
			if (name.startsWith("//")) {
				// blender path
				if (file != null) {
					// Strips the leading "//" and resolves the rest against the mesh file's parent
					// directory. This is skipped when no file was given.
					File blenderFile = new File(file.getParent(), name.substring(2));
					System.out.println("try blender same directory:" + blenderFile.getAbsolutePath());
					if (blenderFile.exists() && blenderFile.isFile()) {
						try {
							return blenderFile.toURL();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				}

			}
			// A leading '/' makes the lookup absolute from the classpath root.
			URL classpathResource = getClass().getResource("/" + name);
			if (classpathResource != null) {
				return classpathResource;
			}

			if (name.endsWith(".tga") && !name.endsWith("_d.tga")) {
				logger.info("load default texture:" + defaultResouce);
				return this.getClass().getResource(defaultResouce);
			}

			return null;
		}

	}

	/**
	 * モデルファイルからロードを試みる。<br>
	 * 失敗する可能性あり
	 *
	 * @param url
	 */
	private Model loadModel(URL url) throws IOException {
		Model m;

		MD5MeshReader reader = new MD5MeshReader();

		// With no file, "//" paths cannot be resolved against a directory and go on to the
		// classpath lookup.
		reader.setProperty("skin.classloader", new CustomLoader(null));

		if (url == null) {
			logger.warning("url is null.check resouces");
		}

		InputStream stream = url.openStream();
		try {
			m = reader.readModel(stream);
		} finally {
			stream.close();
		}
		return m;

	}

	/**
	 * 静止状態の（BINDPOSEのアニメーション）を生成する。<br>
	 *
	 * @param skeleton
	 */
	private Animation createStillAnimation(Skeleton skeleton) {
		SkeletalAnimation animation = new SkeletalAnimation();
		SkeletalKeyFrame frame = skeleton.getBindFrame();

		SkeletalKeyFrame baseFrame = new SkeletalKeyFrame();
		baseFrame.positions = frame.positions.clone();
		baseFrame.rotations = frame.rotations.clone();

		animation.setBaseFrame(baseFrame);
		SkeletalKeyFrame skf = new SkeletalKeyFrame();
		skf.positions = frame.positions.clone();
		skf.rotations = frame.rotations.clone();
		animation.addKeyFrame(skf);
		animation.setSkeleton(skeleton);
		animation.getSuppliedPositions().set(0, true);
		animation.getSuppliedRotations().set(0, true);
		return animation;
	}

	/**
	 * Swing用のアクションで、Swingが起動するではなくJMEが起動する
	 *
	 */
	public abstract class ErrorCatchingGLActionListener implements ActionListener {
		public final void actionPerformed(final ActionEvent ae) {
			Callable<?> run = new Callable() {
				public Object call() {
					try {
						doGLAction(ae);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Swing Action Error Caught!", e);
					}
					return null;
				}
			};
			GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).enqueue(run);
		}

		public abstract void doGLAction(ActionEvent ae);
	}

	/**
	 * Attached to the top panel and the joint grid: entering either disables keyboard camera and
	 * shortcut input, and leaving enables it again.
	 */
	public class KeyInputControler implements MouseListener {

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
			enableKeyboardInput(false);
		}

		public void mouseExited(MouseEvent e) {
			enableKeyboardInput(true);
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

	}

	/**
	 * A value that swings back and forth between start and end. Each update adds addition ×
	 * direction; on reaching either bound, the direction flips and the value is clamped. For
	 * example, with start 0, end 10 and addition 3 the value goes 3, 6, 9, then 12 is clamped to
	 * 10 and it goes back 7, 4.
	 */
	public class PoseAnimationInfo {
		private float current;

		private float start = 0;

		private float end;

		private int direction = 1;

		private float addition;

		public float getCurrent() {
			return current;
		}

		public void setCurrent(float current) {
			this.current = current;
		}

		public float getStart() {
			return start;
		}

		public void setStart(float start) {
			this.start = start;
		}

		public float getEnd() {
			return end;
		}

		public void setEnd(float end) {
			this.end = end;
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}

		public float getAddition() {
			return addition;
		}

		public void setAddition(float addition) {
			this.addition = addition;
		}

		public void update() {
			this.current += addition * direction;
			if (end > start) {
				if (current >= end || current <= start) {
					direction *= -1;
					if (current >= end) {
						current = end;
					} else if (current <= start) {
						current = start;
					}
				}
			} else {// end<start
				// When end < start, the direction flip and the clamp are checked separately, but
				// both use the same bounds.
				if (current <= end || current >= start) {
					direction *= -1;
				}
				if (current <= end) {
					current = end;
				} else if (current >= start) {
					current = start;
				}
			}

		}

	}

	/**
	 * Wraps the string map from a pose file. Keys are the joint name plus a suffix:
	 * _rotX/_rotY/_rotZ, with _min or _max for the limits, plus _label, _lock and _disable. The
	 * static key builders are shared with getExportData, so saved keys always match the keys read.
	 */
	public static class BoneInfoDataHash {
		private Map<String, String> map;

		public static final String X = "X";

		public static final String Y = "Y";

		public static final String Z = "Z";

		/**
		 * True only for the exact value "1"; an absent key or any other value counts as unlocked.
		 */
		public boolean isLocked(String key) {
			String data = map.get(getLockKey(key));
			if (data != null && data.equals("1")) {
				return true;
			} else {
				return false;
			}
		}

		public boolean isDisabled(String key) {
			String data = map.get(getDisableKey(key));
			if (data != null && data.equals("1")) {
				return true;
			} else {
				return false;
			}
		}

		public String getLabelName(String key) {
			return map.get(getLabelKey(key));

		}

		public BoneInfoDataHash(Map map) {
			this.map = map;
		}

		public static String getLockKey(String key) {
			return key + "_lock";
		}

		public static String getDisableKey(String key) {
			return key + "_disable";
		}

		public static String getLabelKey(String key) {
			return key + "_label";
		}

		public static String getMinRotKey(String key, String XYZ) {
			return key + "_rot" + XYZ + "_min";
		}

		public static String getMaxRotKey(String key, String XYZ) {
			return key + "_rot" + XYZ + "_max";
		}

		public static String getRotKey(String key, String XYZ) {
			return key + "_rot" + XYZ;
		}

		/**
		 * Returns the stored value parsed as a float and truncated toward zero, or initData when
		 * the key is absent. A malformed number throws NumberFormatException. The Y, Z, min and
		 * max getters below follow the same rule with their own keys.
		 */
		public int getRotX(String key, int initData) {
			int result = initData;
			if (map.get(getRotKey(key, X)) != null) {
				result = (int) Float.parseFloat(map.get(getRotKey(key, X)));
			} else {
				return result;
			}

			return result;
		}

		public int getRotY(String key, int initData) {
			int result = initData;
			if (map.get(getRotKey(key, Y)) != null) {
				result = (int) Float.parseFloat(map.get(getRotKey(key, Y)));
			} else {
				return result;
			}

			return result;
		}

		public int getRotZ(String key, int initData) {
			int result = initData;
			if (map.get(getRotKey(key, Z)) != null) {
				result = (int) Float.parseFloat(map.get(getRotKey(key, Z)));
			} else {
				return result;
			}

			return result;
		}

		// minrot
		// //////////////////////////
		public int getMinRotX(String key, int initData) {
			int result = initData;
			if (map.get(getMinRotKey(key, X)) != null) {
				result = (int) Float.parseFloat(map.get(getMinRotKey(key, X)));
			} else {
				return result;
			}

			return result;
		}

		public int getMinRotY(String key, int initData) {
			int result = initData;
			if (map.get(getMinRotKey(key, Y)) != null) {
				result = (int) Float.parseFloat(map.get(getMinRotKey(key, Y)));
			} else {
				return result;
			}

			return result;
		}

		public int getMinRotZ(String key, int initData) {
			int result = initData;
			if (map.get(getMinRotKey(key, Z)) != null) {
				result = (int) Float.parseFloat(map.get(getMinRotKey(key, Z)));
			} else {
				return result;
			}

			return result;
		}

		// maxrot
		// /////////////////////////////
		public int getMaxRotX(String key, int initData) {
			int result = initData;
			if (map.get(getMaxRotKey(key, X)) != null) {
				result = (int) Float.parseFloat(map.get(getMaxRotKey(key, X)));
			} else {
				return result;
			}

			return result;
		}

		public int getMaxRotY(String key, int initData) {
			int result = initData;
			if (map.get(getMaxRotKey(key, Y)) != null) {
				result = (int) Float.parseFloat(map.get(getMaxRotKey(key, Y)));
			} else {
				return result;
			}

			return result;
		}

		public int getMaxRotZ(String key, int initData) {
			int result = initData;
			if (map.get(getMaxRotKey(key, Z)) != null) {
				result = (int) Float.parseFloat(map.get(getMaxRotKey(key, Z)));
			} else {
				return result;
			}

			return result;
		}

	}

}
