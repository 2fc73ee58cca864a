package miriren.groups.po;

/**
 * One file part of a multipart form: file name, bytes, form field name and content type.
 */
public class HFormFile {
	private String filename;
	private byte[] data;
	private String formname;
	private String contentType;

	public HFormFile(String filename, byte[] data, String formname, String contentType) {
		this.filename = filename;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
