/*
 * Bundles what SocketHttpRequester writes for the file part; that class reads the package-private
 * final fields directly, and nothing here checks them for null.
 */
package com.evrotia.base.http;

import java.io.File;

/**
 * A file sent as one part of a multipart upload: its name, its content, the form field it goes
 * under and its content type.
 */
public class FormFile {

	final String fileName;

	final File file;

	final String field;

	final String contentType;

	public FormFile(String fileName, File file, String field, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.field = field;
		this.contentType = contentType;
	}
}
