/*
 * Edits one joint's pose on screen: a lock box and, for X, Y and Z, an angle slider between min
 * and max spinners. setTargetInfo binds a BonePoseInfo and update copies its values into the
 * controls; any control change writes all three axes back through set, then calls update so the
 * slider ranges follow the new limits. The updating flag keeps update's own control changes from
 * being written back.
 */
package bone;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 関節ひとつの角度を編集するパネル。X、Y、Z の角度をスライダーで、最小と最大をスピナーで
 * 編集し、変更はすぐに対象の BonePoseInfo に書き込む。
 */
public class BonePoseInfoPanel extends JPanel {

	private static final String[] AXES = { "X", "Y", "Z" };

	private BonePoseInfo target;

	private JLabel label = new JLabel(" ");

	private JCheckBox lock = new JCheckBox("lock");

	private JSlider[] angles = new JSlider[3];

	private JSpinner[] mins = new JSpinner[3];

	private JSpinner[] maxs = new JSpinner[3];

	/**
	 * update() sets the controls, and their listeners must not write those values back.
	 */
	private boolean updating;

	/**
	 * root only picks the title text, "root:" or "joint:".
	 */
	public BonePoseInfoPanel(boolean root) {
		super(new BorderLayout());
		setOpaque(false);
		JPanel rows = new JPanel(new GridLayout(4, 1));
		rows.setOpaque(false);
		add(rows, BorderLayout.NORTH);
		JPanel title = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		title.setOpaque(false);
		title.add(new JLabel(root ? "root:" : "joint:"));
		title.add(label);
		title.add(lock);
		lock.setOpaque(false);
		lock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!updating && target != null) {
					target.setLock(lock.isSelected());
				}
			}
		});
		rows.add(title);

		// One listener serves all nine controls, so any change rewrites min, max and angle of
		// every axis from the controls, not just the one that moved.
		ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!updating && target != null) {
					for (int i = 0; i < 3; i++) {
						set(i, ((Number) mins[i].getValue()).floatValue(), angles[i].getValue(), ((Number) maxs[i]
								.getValue()).floatValue());
					}
					// Reloads so the slider range matches the limits just written and the tooltip
					// shows the stored angle.
					update();
				}
			}
		};
		for (int i = 0; i < 3; i++) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			row.setOpaque(false);
			row.add(new JLabel(AXES[i]));
			angles[i] = new JSlider(-180, 180, 0);
			angles[i].setOpaque(false);
			angles[i].setPreferredSize(new Dimension(200, 24));
			angles[i].addChangeListener(listener);
			row.add(angles[i]);
			// Limits may be set from -360 to 360 in whole degrees, wider than the slider's
			// starting range.
			mins[i] = new JSpinner(new SpinnerNumberModel(-180, -360, 360, 1));
			mins[i].addChangeListener(listener);
			row.add(mins[i]);
			maxs[i] = new JSpinner(new SpinnerNumberModel(180, -360, 360, 1));
			maxs[i].addChangeListener(listener);
			row.add(maxs[i]);
			rows.add(row);
		}
	}

	public void setTargetInfo(BonePoseInfo target) {
		this.target = target;
		update();
	}

	/**
	 * Reloads the controls from the target.
	 */
	public void update() {
		// With no target bound, the controls keep whatever they last showed.
		if (target == null) {
			return;
		}
		updating = true;
		// Falls back to the key name when no label is set.
		label.setText(target.getLabelName() != null ? target.getLabelName() : target.getKeyName());
		lock.setSelected(target.isLock());
		lock.setEnabled(target.isEnabled());
		float[][] values = {
				{ target.getMinAngleX(), target.getAngleX(), target.getMaxAngleX() },
				{ target.getMinAngleY(), target.getAngleY(), target.getMaxAngleY() },
				{ target.getMinAngleZ(), target.getAngleZ(), target.getMaxAngleZ() } };
		for (int i = 0; i < 3; i++) {
			// The int casts drop fractions, so a limit of -20.7 shows as -20.
			mins[i].setValue((int) values[i][0]);
			maxs[i].setValue((int) values[i][2]);
			// The range is set before the value so the value is not clipped to the old range: with
			// limits changed to 0 and 180 and an angle of 120, setting the value first against an
			// old maximum of 45 would leave it at 45.
			angles[i].setMinimum((int) values[i][0]);
			angles[i].setMaximum((int) values[i][2]);
			angles[i].setValue(Math.round(values[i][1]));
			// The tooltip keeps the exact float, such as 12.5, while the slider shows 13.
			angles[i].setToolTipText(values[i][1] + "");
			angles[i].setEnabled(target.isEnabled());
			mins[i].setEnabled(target.isEnabled());
			maxs[i].setEnabled(target.isEnabled());
		}
		updating = false;
	}

	/**
	 * Writes one axis to the target. The angle is written only when the slider moved away from
	 * the target's angle, so a float angle that the int slider shows rounded stays as it is.
	 */
	private void set(int axis, float min, int angle, float max) {
		switch (axis) {
		case 0:
			target.setMinAngleX(min);
			target.setMaxAngleX(max);
			if (angle != Math.round(target.getAngleX())) {
				target.setAngleX(angle);
			}
			break;
		case 1:
			target.setMinAngleY(min);
			target.setMaxAngleY(max);
			if (angle != Math.round(target.getAngleY())) {
				target.setAngleY(angle);
			}
			break;
		default:
			target.setMinAngleZ(min);
			target.setMaxAngleZ(max);
			if (angle != Math.round(target.getAngleZ())) {
				target.setAngleZ(angle);
			}
		}
	}
}
