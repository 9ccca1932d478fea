/*
 * Loads a tree of Node objects from an XML file and writes it back, each time on its own
 * AsyncTask, and reports progress through optional listeners. loadXml only stores the file and the
 * Node class. startParser creates a root of that class when none is held, and the load task passes
 * every pull-parser event to that root. When the load finishes, its result replaces the held root,
 * even if that result is null. saveXml serializes whatever root is held and does nothing while it
 * is null. The listener fields are read each time a callback runs.
 */
package com.galtedex.fullcolorprogram.xml;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlHandler {

	private static String TAG = XmlHandler.class.getSimpleName();

	private File file;

	private Class<? extends Node> clazz;

	/**
	 * This root is shared by loading and saving; load completion, a successful save and setRoot
	 * replace it.
	 */
	private Node root = null;

	public interface ParserListener {

		public void onParserStart();

		public void onParser(Node node);

		public void onParserEnd(Node root);

	}

	public interface SaveListener {

		void onSaveStart();

		void onSaving();

		void onSaved(boolean result);
	}

	private ParserListener parserListener;

	private SaveListener mSaveListener;
	@SuppressWarnings("unused")
	public static <T extends Node> XmlHandler loadXml(File file, Class<T> clazz) {

		return new XmlHandler(file, clazz);
	}

	protected XmlHandler(File file, Class<? extends Node> clazz) {

		this.file = file;
		this.clazz = clazz;
	}

	@SuppressWarnings("unused")
	public void startParser() throws InstantiationException,
			IllegalAccessException {
		startParser(file);
	}

	@SuppressWarnings("unused")
	public void startParser(File file) throws IllegalAccessException,
			InstantiationException {
		LoadProjectTask load = new LoadProjectTask();
		if (file == null) {
			Log.w(TAG, "file is null");
		} else {
			// An existing root is reused, so a second parse feeds its events into the same object.
			// A failed load leaves root null, so the next call creates a fresh instance.
			if (root == null) {
				root = clazz.newInstance();
			}
			// An AsyncTask runs only once, which is why each call builds a new task.
			load.execute(file, root);
		}
	}

	public void saveXml(File file) {
		SaveProjectTask save = new SaveProjectTask();
		// With no root held, nothing runs and the save listener gets no callbacks at all.
		if (root != null) {
			save.execute(file, root);
		}
	}

	public void saveXml() {
		saveXml(file);
	}

	@SuppressWarnings("unused")
	class LoadProjectTask extends AsyncTask<Object, Node, Node> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (parserListener != null) {
				parserListener.onParserStart();
			}

		}

		@Override
		protected Node doInBackground(Object... params) {
			if (params == null) {
				return null;
			}
			File file = (File) params[0];
			// A missing file returns null, and onPostExecute then stores that null as root, so the
			// previous tree is dropped.
			if (!file.exists()) {

				return null;
			}
			Node root = (Node) params[1];

			if (root == null) {
				Log.w(TAG, "root is null");
				return null;
			}
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();

				XmlPullParser parser = factory.newPullParser();

				parser.setInput(is, "utf-8");

				int type = parser.getEventType();

				// START_DOCUMENT publishes the root itself. At each end tag, the node that
				// elementEnd returns is published unless its tag matches the root's, so the root
				// is not reported a second time when it closes.
				while (type != XmlPullParser.END_DOCUMENT) {

					switch (type) {

					case XmlPullParser.START_DOCUMENT:
						Log.d(TAG, "START_DOCUMENT");
						publishProgress(root);
						break;
					case XmlPullParser.START_TAG:
						root.elementStart(parser);
						break;
					case XmlPullParser.TEXT:
						root.text(parser);
						break;
					case XmlPullParser.END_TAG:
						Node node = root.elementEnd(parser);
						if (node != null && !node.getTag().equals(root.getTag()))
							publishProgress(node);
						break;

					}
					type = parser.next();
				}

			} catch (XmlPullParserException e) {
				// Parse errors are printed and the load reports null, as for a missing file.
				e.printStackTrace();
				return null;
			} catch (IOException e) {

				// Unlike a parse error, an I/O error falls through and returns the partly filled
				// root.
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return root;
		}

		@Override
		protected void onProgressUpdate(Node... values) {
			super.onProgressUpdate(values);
			if (parserListener != null) {
				// Each publishProgress call passes exactly one node, so only the first value is
				// forwarded.
				parserListener.onParser(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Node root) {
			XmlHandler.this.root = root;
			if (parserListener != null) {
				parserListener.onParserEnd(root);
			}
		}
	}

	@SuppressWarnings("unused")
	class SaveProjectTask extends AsyncTask<Object, Void, Node> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSaveListener != null) {
				mSaveListener.onSaveStart();
			}
		}

		@Override
		protected Node doInBackground(Object... params) {
			if (params == null) {
				return null;
			}
			File file = (File) params[0];

			// Saving writes only to a file that already exists. FileOutputStream truncates it
			// first. A missing file keeps root and reports onSaved(false).
			if (!file.exists()) {
				Log.w(TAG, "file is not exists!!");
				return null;
			}
			Node root = (Node) params[1];
			if (root == null) {
				Log.w(TAG, "root is null");
				return null;
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);

				XmlSerializer ser = Xml.newSerializer();

				ser.setOutput(out, "utf-8");

				ser.startDocument("utf-8", true);

				// onSaving fires once, before root.save writes the tree.
				publishProgress();

				root.save(ser);

				ser.endDocument();

			} catch (IOException e) {
				// Write errors are printed and null is returned, so onSaved reports false.
				e.printStackTrace();
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return root;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			if (mSaveListener != null) {
				mSaveListener.onSaving();
			}
		}

		@Override
		protected void onPostExecute(Node result) {

			// A null result reports onSaved(false) and keeps the old root; otherwise the root is
			// replaced and onSaved(true) is reported.
			boolean res = false;

			if (result != null) {
				XmlHandler.this.root = result;
			}
			if (mSaveListener != null) {
				if (result == null) {
					mSaveListener.onSaved(res);
				} else
					mSaveListener.onSaved(!res);
			}

		}
	}

	public ParserListener getParserListener() {
		return parserListener;
	}

	public void setParserListener(ParserListener parserListener) {
		this.parserListener = parserListener;
	}

	public SaveListener getSaveListener() {
		return mSaveListener;
	}

	public void setSaveListener(SaveListener mSaveListener) {
		this.mSaveListener = mSaveListener;
	}

	public void setRoot(Node root) {
		this.root = root;
	}

}
