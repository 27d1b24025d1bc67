package jec.dto;

/**
 * A mailbox folder; FolderConnector sets only its url.
 */
public class FolderDTO {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The last path segment of the url, ignoring trailing slashes. The segment is returned as it
	 * stands in the url, so "Sent%20Items" stays encoded, the form the folder name setters take.
	 * @return the folder name, or null when no url is set
	 */
	public String getName() {
		if (url == null) {
			return null;
		}
		String path = url;
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
