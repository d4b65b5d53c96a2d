/*
 * Stand-in for the MD5 loader library's MD5MeshReader (see README.md): reads an MD5 version 10
 * .md5mesh into a SkeletalModel in the bind pose.
 */
package md5reader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import model.Model;
import model.SkeletalKeyFrame;
import model.SkeletalModel;
import model.Skeleton;

public class MD5MeshReader {
	private static final Pattern TOKEN = Pattern.compile("//[^\\n]*|\"[^\"]*\"|[(){}]|[^\\s(){}\"]+");

	private Map<String, Object> properties = new HashMap<String, Object>();

	private List<String> tokens;

	private int next;

	/**
	 * "skin.classloader" is the ClassLoader asked for each mesh's texture, shader + ".tga".
	 */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Model readModel(InputStream in) throws IOException {
		tokens = new ArrayList<String>();
		next = 0;
		Matcher m = TOKEN.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		while (m.find()) {
			if (!m.group().startsWith("//")) {
				tokens.add(m.group());
			}
		}
		try {
			return read();
		} catch (RuntimeException e) {
			throw new IOException("not a valid md5mesh: " + e, e);
		}
	}

	private Model read() throws IOException {
		expect("MD5Version");
		expect("10");
		expect("commandline");
		string();
		expect("numJoints");
		String[] names = new String[nextInt()];
		expect("numMeshes");
		int numMeshes = nextInt();

		SkeletalKeyFrame bind = new SkeletalKeyFrame();
		bind.positions = new Vector3f[names.length];
		bind.rotations = new Quaternion[names.length];
		expect("joints");
		expect("{");
		for (int i = 0; i < names.length; i++) {
			names[i] = string();
			// The parent index is read and dropped, so the stub's skeleton keeps no joint
			// hierarchy, which the library needs to pose joints from an animation.
			nextInt(); // parent
			bind.positions[i] = vector();
			Vector3f v = vector();
			Quaternion q = new Quaternion();
			q.x = v.x;
			q.y = v.y;
			q.z = v.z;
			float t = 1 - v.x * v.x - v.y * v.y - v.z * v.z;
			q.w = t < 0 ? 0 : (float) -Math.sqrt(t);
			bind.rotations[i] = q;
		}
		expect("}");

		List<SkeletalModel.Mesh> meshes = new ArrayList<SkeletalModel.Mesh>();
		for (int i = 0; i < numMeshes; i++) {
			meshes.add(readMesh(bind));
		}
		return new SkeletalModel(new Skeleton(names, bind), meshes);
	}

	/**
	 * Each vertex is the sum over its weights of bias * (joint position + joint rotation applied
	 * to the weight's position).
	 */
	private SkeletalModel.Mesh readMesh(SkeletalKeyFrame bind) throws IOException {
		expect("mesh");
		expect("{");
		expect("shader");
		String shader = string();
		expect("numverts");
		int[][] verts = new int[nextInt()][];
		for (int i = 0; i < verts.length; i++) {
			expect("vert");
			int index = nextInt();
			// Texture coordinates are parsed only to be skipped, so the stub's meshes carry none,
			// unlike the library's, which are drawn textured.
			vector2(); // u v
			verts[index] = new int[] { nextInt(), nextInt() };
		}
		expect("numtris");
		int[] triangles = new int[nextInt() * 3];
		for (int i = 0; i < triangles.length; i += 3) {
			expect("tri");
			int index = nextInt() * 3;
			for (int k = 0; k < 3; k++) {
				triangles[index + k] = nextInt();
			}
		}
		expect("numweights");
		int numWeights = nextInt();
		int[] joints = new int[numWeights];
		float[] biases = new float[numWeights];
		Vector3f[] offsets = new Vector3f[numWeights];
		for (int i = 0; i < numWeights; i++) {
			expect("weight");
			int index = nextInt();
			joints[index] = nextInt();
			biases[index] = Float.parseFloat(nextToken());
			offsets[index] = vector();
		}
		expect("}");

		float[] vertices = new float[verts.length * 3];
		for (int i = 0; i < verts.length; i++) {
			for (int w = verts[i][0]; w < verts[i][0] + verts[i][1]; w++) {
				Vector3f p = rotate(bind.rotations[joints[w]], offsets[w]);
				Vector3f j = bind.positions[joints[w]];
				vertices[i * 3] += biases[w] * (j.x + p.x);
				vertices[i * 3 + 1] += biases[w] * (j.y + p.y);
				vertices[i * 3 + 2] += biases[w] * (j.z + p.z);
			}
		}
		ClassLoader skin = (ClassLoader) properties.get("skin.classloader");
		URL texture = skin == null ? null : skin.getResource(shader + ".tga");
		return new SkeletalModel.Mesh(vertices, triangles, texture);
	}

	/**
	 * v + 2w(q x v) + 2q x (q x v), the unit quaternion q applied to v.
	 */
	private static Vector3f rotate(Quaternion q, Vector3f v) {
		float tx = 2 * (q.y * v.z - q.z * v.y);
		float ty = 2 * (q.z * v.x - q.x * v.z);
		float tz = 2 * (q.x * v.y - q.y * v.x);
		return new Vector3f(v.x + q.w * tx + q.y * tz - q.z * ty, v.y + q.w * ty + q.z * tx - q.x * tz, v.z
				+ q.w * tz + q.x * ty - q.y * tx);
	}

	private String nextToken() {
		return tokens.get(next++);
	}

	private void expect(String token) throws IOException {
		String found = nextToken();
		if (!found.equals(token)) {
			throw new IOException("expected " + token + " but found " + found);
		}
	}

	private int nextInt() {
		return Integer.parseInt(nextToken());
	}

	private String string() throws IOException {
		String s = nextToken();
		if (!s.startsWith("\"")) {
			throw new IOException("expected a quoted string but found " + s);
		}
		return s.substring(1, s.length() - 1);
	}

	private Vector3f vector() throws IOException {
		expect("(");
		Vector3f v = new Vector3f(Float.parseFloat(nextToken()), Float.parseFloat(nextToken()), Float
				.parseFloat(nextToken()));
		expect(")");
		return v;
	}

	private void vector2() throws IOException {
		expect("(");
		Float.parseFloat(nextToken());
		Float.parseFloat(nextToken());
		expect(")");
	}
}
