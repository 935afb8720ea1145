/*
 * Lets the user pick a folder by walking the file system. onCreate starts in the folder saved
 * under SAVE_PATH in the WORMY preferences, or in external storage when that path is not a
 * directory. Every move goes through open(), which sets current, refills the shared names list
 * that the adapter reads, updates the title and redraws the list. Tapping ".." moves to the parent
 * and tapping a name moves into that folder.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder chooser that Setting starts for a result: lists the folders of the current folder, with
 * ".." first to go up; OK returns the current folder as the "path" extra.
 */
public class DirDialog extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String UP = "..";

	/**
	 * The folder being shown; onItemClick resolves tapped names against it, and OK returns its
	 * absolute path.
	 */
	private File current;

	private ArrayList<String> names = new ArrayList<String>();

	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dirdialog);

		SharedPreferences pre = getSharedPreferences(Constant.WORMY, MODE_PRIVATE);
		current = new File(pre.getString(Constant.SAVE_PATH, Constant.SAVE_PATH_DEF));
		// A saved path that no longer exists or that names a file falls back to external storage.
		if (!current.isDirectory()) {
			current = Environment.getExternalStorageDirectory();
		}

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public Object getItem(int position) {
				return names.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.dirdialog_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.title)).setText(names.get(position));
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
		// open() has to run after the adapter is created, since it calls notifyDataSetChanged on
		// it.
		open(current);
	}

	private void open(File dir) {
		current = dir;
		names.clear();
		// The root has no parent, so it gets no ".." row and tapping can never go above it.
		if (dir.getParentFile() != null) {
			names.add(UP);
		}
		// listFiles gives null for a folder that cannot be read; the list then holds only ".."
		// when there is a parent.
		File[] files = dir.listFiles();
		if (files != null) {
			ArrayList<String> dirs = new ArrayList<String>();
			for (File f : files) {
				if (f.isDirectory()) {
					dirs.add(f.getName());
				}
			}
			String[] sorted = dirs.toArray(new String[dirs.size()]);
			// Sorted in plain String order, so uppercase names come first: "Zeta" is listed ahead
			// of "alpha".
			Arrays.sort(sorted);
			names.addAll(Arrays.asList(sorted));
		}
		setTitle(getString(R.string.select_save_path) + ": " + dir.getAbsolutePath());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = names.get(position);
		// The row positions match names exactly, since ".." is added first and the folder names
		// follow it.
		open(UP.equals(name) ? current.getParentFile() : new File(current, name));
	}

	@Override
	public void onClick(View v) {
		// Any other button, such as btn_cancel, returns RESULT_CANCELED with no data.
		if (v.getId() == R.id.btn_ok) {
			setResult(RESULT_OK, new Intent().putExtra("path", current.getAbsolutePath()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
