package jec.framework.exchange.methods;

/**
 * Exchange's batch move (BMOVE): sent to the base folder, it moves the target item into the
 * folder named by the Destination header.
 */
public class MoveMethod extends org.apache.webdav.lib.methods.MoveMethod {

	private String itemUrl;

	private int moveFlags;

	private int batchSize;

	public MoveMethod(String baseFolder, String itemUrl, String destinationFolderUrl) {
		super(baseFolder, destinationFolderUrl);
		this.itemUrl = itemUrl;
	}

	public String getName() {
		return "BMOVE";
	}

	protected String generateRequestBody() {
		return new StringBuffer().append("<?xml version=\"1.0\"?>")
				.append("<D:move xmlns:D=\"DAV:\"><D:target><D:href>").append(itemUrl)
				.append("</D:href></D:target></D:move>").toString();
	}

	public void setMoveFlag(int moveFlag) {
		setMoveFlags(moveFlag);
	}

	public void setMoveFlags(int moveFlags) {
		this.moveFlags = moveFlags;
	}

	public void setMaxItems(int maxItems) {
		setBatchSize(maxItems);
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
}
