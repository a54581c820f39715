/*
 * Stand-in for the file chooser library com.ihhira.android.filechooser, which no package registry
 * serves. A dialog lists the folder's subfolders and its files whose extension is in the filter; a
 * tap opens that folder or hands that file on. In SAVE_AS a name field and OK hand on a file of that
 * name in the folder.
 */
package com.ihhira.android.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class FileChooser {

	public enum DialogType { SELECT_FILE, SAVE_AS }

	public interface FileSelectionCallback {
		void onSelect(File file);
	}

	private final Activity activity;
	private final String title;
	private final DialogType type;
	private final File folder;
	private List<String> extensions;

	public FileChooser(Activity activity, String title, DialogType type, File folder) {
		this.activity = activity;
		this.title = title;
		this.type = type;
		this.folder = folder;
	}

	/** Comma separated extensions; the flag of the original library is not needed here. */
	public void setFilelistFilter(String extensions, boolean flag) {
		this.extensions = Arrays.asList(extensions.split(","));
	}

	public void show(final FileSelectionCallback callback) {
		final List<File> files = new ArrayList<File>();
		File[] all = folder.listFiles();
		if (all != null) {
			for (File f : all) {
				String name = f.getName();
				if (f.isDirectory() || extensions == null || extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
					files.add(f);
				}
			}
		}
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = files.get(i).getName() + (files.get(i).isDirectory() ? "/" : "");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File file = files.get(which);
				if (file.isDirectory()) {
					FileChooser chooser = new FileChooser(activity, title, type, file);
					chooser.extensions = extensions;
					chooser.show(callback);
				} else {
					callback.onSelect(file);
				}
			}
		});
		if (type == DialogType.SAVE_AS) {
			final EditText name = new EditText(activity);
			builder.setView(name);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onSelect(new File(folder, name.getText().toString()));
				}
			});
		}
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
}
