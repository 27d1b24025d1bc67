/*
 * Reads, updates and moves task items in a mailbox's tasks folder over WebDAV, mapping them to and
 * from ExchangeTaskDTO. getTasks lists the folder, fetches a fixed property set for each visible
 * item and shifts dates by the connector's timezone. It also derives the per-item id that
 * updateTask and moveTask later turn back into "<id>.EML" paths. updateTask sends a PROPPATCH
 * carrying only the fields the DTO holds, and moveTask moves an item into the deleted-items
 * folder. Each call opens its own session via ExchangeUtil.getWebdavResource from the fields, so
 * the domain, auth path and form-auth setters affect only later calls.
 */
package jec.connector.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.dto.ExchangeTaskDTO;
import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.methods.PropPatchMethod;
import jec.framework.exchange.methods.MoveMethod;
import jec.framework.exchange.TextUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.URIException;
import app.utils.AppLogger;
import app.utils.DateUtils;

import org.apache.webdav.lib.WebdavResource;

public class TaskConnector
{
	private String baseUrl;
	private String prefix;
	private String mailbox;
	/**
	 * Folder segment appended after the mailbox for every task path built here.
	 */
	private String tasksFolderName;
	/**
	 * Target folder that moveTask moves items into.
	 */
	private String deletedFolderName;
	private String userName;
	private String password;
	/**
	 * Zone name passed to DateUtils, both to shift dates read in getTasks and to convert dates
	 * written back by updateTask.
	 */
	private String timezone;
	private boolean useSSL;
	private String handlerName = "TaskHandler";
	private String domain = null;
    private String authPath = "/exchweb/bin/auth/owaauth.dll";
    private boolean formAuth = false;

	public TaskConnector(String url, String prefix, String mailbox, String tasksFolderName,
			String deletedFolderName, String username, String password, String timezone, boolean useSSL)
	{
		this.baseUrl = url;
		this.prefix = prefix;
		this.mailbox = mailbox;
		this.tasksFolderName = tasksFolderName;
		this.deletedFolderName = deletedFolderName;
		this.userName = username;
		this.password = password;
		this.timezone = timezone;
		this.useSSL = useSSL;

		AppLogger.getLogger().debug("============== Connector information ======================");
		AppLogger.getLogger().debug("base URL: " + baseUrl);
		AppLogger.getLogger().debug("userName: " + userName);
		AppLogger.getLogger().debug("password: " + "XXXXXXXX");
		AppLogger.getLogger().debug("prefix: " + prefix);
		AppLogger.getLogger().debug("mailbox: " + mailbox);
		AppLogger.getLogger().debug("tasksFolderName: " + tasksFolderName);
		AppLogger.getLogger().debug("deletedFolderName: " + deletedFolderName);
		AppLogger.getLogger().debug("timezone: " + timezone);
		AppLogger.getLogger().debug("useSSL: " + useSSL);
		AppLogger.getLogger().debug("===========================================================");
	}

	/**
	 * Builds one DTO for each visible item whose property lookup succeeds and returns a non-empty
	 * map. An item whose lookup throws is logged and skipped, so one bad item does not abort the
	 * whole listing.
	 */
	public ArrayList getTasks() throws ExchangeGeneralException
	{
		String methodName = "getTasks";

		WebdavResource wr = null;
		WebdavResource[] taskResources = null;
		ArrayList tasks = new ArrayList();
		try
		{
			wr =
				ExchangeUtil.getWebdavResource(baseUrl, prefix, mailbox, tasksFolderName, userName, password, useSSL, formAuth, authPath, domain);

			AppLogger.getLogger().debug("wdr created " + wr.getPath());
			taskResources = wr.listWebdavResources();
			HashMap proptable = null;

			// Property names requested for each item. They are read back below through prefixed
			// keys such as "d:subject" and "e:dtdue".
			Vector searchProperties = new Vector();
			searchProperties.add("urn:schemas:httpmail:subject");
			searchProperties.add("urn:schemas:httpmail:from");
			searchProperties.add("DAV:creationdate");
			searchProperties.add("DAV:getlastmodified");
			searchProperties.add("urn:schemas:httpmail:textdescription");
			searchProperties.add("http://schemas.microsoft.com/exchange/tasks/is_complete");
			searchProperties.add("http://schemas.microsoft.com/exchange/tasks/dtdue");
			searchProperties.add("http://schemas.microsoft.com/exchange/tasks/percentcomplete");
			searchProperties.add("http://schemas.microsoft.com/exchange/tasks/dtstart");
			searchProperties.add("http://schemas.microsoft.com/exchange/tasks/status");
			searchProperties.add("http://schemas.microsoft.com/mapi/priority");

      		HttpClient client = wr.retrieveSessionInstance();

			String taskUrl = null;
			for (int i = 0; i < taskResources.length; i++)
			{
				WebdavResource taskResource = taskResources[i];

				// Hidden entries are skipped before any request is made for them.
				if (!taskResource.getIsHidden())
				{
					// Reset for each item, so a failed lookup leaves null and the item is skipped
					// instead of reusing the previous item's properties.
					proptable = null;
					try
					{
						taskUrl = ExchangeUtil.encodePath(taskResource.getPath());
						proptable = ExchangeUtil.findProperties(client, taskUrl, searchProperties);

					}
					catch (HttpException ex)
					{
						AppLogger.getLogger().warn(ex.getMessage(), ex);
					}
					catch (IOException ex)
					{
						AppLogger.getLogger().warn(ex.getMessage(), ex);
					}
					catch (ExchangeGeneralException ex)
					{
						AppLogger.getLogger().warn(ex.getMessage(), ex);
					}

					if (proptable != null)
					{
						if (proptable.size() > 0)
						{
							ExchangeTaskDTO exchangeTaskDTO = new ExchangeTaskDTO();
							// The uid is the whole encoded path, while uniqueIdForUrl below is
							// only the lowercased last segment used to rebuild paths.
							exchangeTaskDTO.setUid(ExchangeUtil.encodePath(taskResource.getPath()));

							exchangeTaskDTO.setFrom(ExchangeUtil.getMapValue(proptable, "d:from"));
							exchangeTaskDTO.setSubject(ExchangeUtil.getMapValue(proptable, "d:subject"));
							exchangeTaskDTO.setTextDescription(ExchangeUtil.getMapValue(proptable, "d:textdescription"));
							
							// Each date is parsed and then shifted with DateUtils.addZoneOffset. A
							// missing or unparsable value leaves that DTO field unset.
							Date creationDate = ExchangeUtil.parseDate(ExchangeUtil.getMapValue(proptable, "a:creationdate"));
							if (creationDate != null)
								exchangeTaskDTO.setCreationDate(
									DateUtils.addZoneOffset(creationDate, timezone));
							
							Date lastModifiedDate = ExchangeUtil.parseDate(ExchangeUtil.getMapValue(proptable, "a:getlastmodified"));
							if (lastModifiedDate != null)
								exchangeTaskDTO.setLastModifiedDate(
									DateUtils.addZoneOffset(lastModifiedDate, timezone));
							
							exchangeTaskDTO.setStatus(ExchangeUtil.getMapValue(proptable, "e:status"));

							// Only the exact string "1" marks the task completed; any other value,
							// such as "0" or "true", sets false.
							if (ExchangeUtil.getMapValue(proptable, "e:is_complete").equals("1"))
							{
								exchangeTaskDTO.setIsCompleted(true);
							}
							else
							{
								exchangeTaskDTO.setIsCompleted(false);
							}

							exchangeTaskDTO.setPercentComplete(ExchangeUtil.getMapValue(proptable, "e:percentcomplete"));
									
							Date startDate = ExchangeUtil.parseDate(ExchangeUtil.getMapValue(proptable, "e:dtstart"));
							if (startDate != null)
								exchangeTaskDTO.setStartDate(
									DateUtils.addZoneOffset(startDate, timezone));
							
							Date dueDate = ExchangeUtil.parseDate(ExchangeUtil.getMapValue(proptable, "e:dtdue"));
							if (dueDate != null)
								exchangeTaskDTO.setDueDate(
									DateUtils.addZoneOffset(dueDate, timezone));
									
							exchangeTaskDTO.setPriority(ExchangeUtil.getMapValue(proptable, "f:priority"));
							// Uses taskUrl, the encoded path, so the id keeps escapes such as
							// "%20".
							exchangeTaskDTO.setUniqueIdForUrl(extractUniqueId(taskUrl));
							tasks.add(exchangeTaskDTO);
						}
					}
				}
			}
			wr.close();
		}
		catch (URIException ex)
		{
			// A URIException goes to ExchangeUtil.getRedirectUrl and is not rethrown, so the tasks
			// gathered up to that point are returned.
			ExchangeUtil.getRedirectUrl(ex, null);
		}
		catch (IOException ex)
		{
			throw new ExchangeGeneralException(handlerName + "." + methodName + ex.getMessage());
		}
		
		return tasks;
	}

	/**
	 * Writes the DTO's fields onto the existing item at "<tasks folder URL>/<uniqueIdForUrl>.EML".
	 * Fields that are null are left out of the request. The DTO's uniqueIdForUrl must be set, as
	 * getTasks does.
	 */
	public void updateTask(ExchangeTaskDTO task) throws ExchangeGeneralException
	{
		String methodName = "updateTask";

		WebdavResource wr = null;
		String resourcePath = null;

		try
		{
			wr =
				ExchangeUtil.getWebdavResource(baseUrl, prefix, mailbox, tasksFolderName, userName, password, useSSL, formAuth, authPath, domain);
			HttpClient client = wr.retrieveSessionInstance();

			String sURI = null;
			String sPrefix = "";
			if ((prefix != null) && (prefix.length() > 0))
			{
				sPrefix = prefix + "/";
			}
			sURI = baseUrl + sPrefix + mailbox + "/" + tasksFolderName;
			// the spaces of the destination URL must be subsituted with %20
			sURI = sURI.replaceAll("\\s", "%20");

			resourcePath = (sURI + "/" + task.getUniqueIdForUrl() + ".EML");

			PropPatchMethod method = new PropPatchMethod(resourcePath);

			// be safe when setting the body fields
			if (task.getSubject() != null)
			{
				method.addProperty("subject", TextUtils.nullToEmpty(task.getSubject()), "m", "urn:schemas:httpmail:");
			}

			if (task.getTextDescription() != null)
			{
				method.addProperty("textdescription", TextUtils.nullToEmpty(task.getTextDescription()), "m", "urn:schemas:httpmail:");
			}

			if (task.getPriority() != null)
			{
				method.addProperty("priority", TextUtils.nullToEmpty(task.getPriority()), "g", "http://schemas.microsoft.com/mapi/");
			}

			// is_complete is always sent, taking whatever isCompleted returns, so every update
			// overwrites the completion flag.
			method.addProperty("is_complete", TextUtils.boolToFlag(task.isCompleted()), "e", "http://schemas.microsoft.com/exchange/tasks/");

			if (task.getPercentComplete() != null)
			{
				method.addProperty("percentcomplete", TextUtils.nullToEmpty(task.getPercentComplete()), "e", "http://schemas.microsoft.com/exchange/tasks/");
			}

			if (task.getStatus() != null)
			{
				// Status is written only when it parses to an integer from 0 to 3. For example,
				// "2" is sent, "5" is dropped without a message, and "x" is dropped with a
				// warning.
				int i = 0;
				try
				{
					i = Integer.parseInt(task.getStatus());
					if (i >= 0 && i <= 3)
					{
						method.addProperty("status", TextUtils.nullToEmpty(task.getStatus()), "e", "http://schemas.microsoft.com/exchange/tasks/");
					}
				}
				catch (NumberFormatException e1)
				{
					AppLogger.getLogger().warn("cant parse status field, this should be a String value of \"0\" -> \"3\" ");
				}
			}

			if (task.getDueDate() != null)
			{
				// Dates go the reverse way from getTasks: they are converted to UTC from the
				// connector's timezone, then formatted by ExchangeUtil.formatDateTruncated with
				// false.
				method.addProperty("dtdue", ExchangeUtil.formatDateTruncated(DateUtils.convertToUtc(task.getDueDate(),timezone),false), "e", "http://schemas.microsoft.com/exchange/tasks/");
			}

			if (task.getStartDate() != null)
			{
				method.addProperty("dtstart", ExchangeUtil.formatDateTruncated(DateUtils.convertToUtc(task.getStartDate(),timezone),false), "e", "http://schemas.microsoft.com/exchange/tasks/");
			}

			// The message class is set on every update, whatever the DTO holds.
			method.addProperty("outlookmessageclass", "IPM.Task", "e", "http://schemas.microsoft.com/exchange/");

			int statusCode = client.executeMethod(method);
			ExchangeUtil.checkStatusCode(statusCode, null);

			wr.close();
		}
		catch (URIException ex)
		{
			ExchangeUtil.getRedirectUrl(ex, null);
		}
		catch (IOException ex)
		{
			throw new ExchangeGeneralException(handlerName + "." + methodName + ex.getMessage());
		}

	}

	/**
	 * The id is the item's file name, the last segment of the path, lowercased and without
	 * ".eml". Example: ".../Tasks/Buy%20milk.EML" gives "buy%20milk". Returns null when the path
	 * has no "/".
	 */
	private String extractUniqueId(String path)
	{
		String uniqueId = null;
		String[] pathSplit = path.split("/");
		if (pathSplit.length > 1)
		{
			//exclude the folders and the extension 
			uniqueId = pathSplit[pathSplit.length - 1].toLowerCase().replaceFirst("\\.eml$", "");
			AppLogger.getLogger().debug("uniqueID: " + uniqueId);
		}
		else
		{
			AppLogger.getLogger().error("UniqueIDForUrl is null");
		}

		return uniqueId;
	}

	/**
	 * taskID is the id form produced by getTasks, without an extension. ".EML" is appended to it,
	 * and the item is moved into deletedFolderName.
	 */
	public void moveTask(String taskID) throws ExchangeGeneralException
	{
		// Opened before the try, so failures here propagate without passing through the catch
		// blocks below.
		WebdavResource wr =
			ExchangeUtil.getWebdavResource(
				baseUrl,
				prefix,
				mailbox,
				tasksFolderName,
				userName,
				password,
				useSSL,
				formAuth,
				authPath,
				domain);

		String sourcePath;
		String sPrefix = ExchangeUtil.prefixPath(prefix);

		sourcePath =
			baseUrl + sPrefix + mailbox + "/" + tasksFolderName + "/" + taskID + ".EML";
			
		// destPath ends with "/" to name the target folder. fromURI is the server-relative path of
		// the source folder, starting with "/" and without baseUrl.
		String  destPath= baseUrl+sPrefix+mailbox+"/"+deletedFolderName+"/";
		String fromURI =  "/"+sPrefix+mailbox+"/"+tasksFolderName;
		try
		{
			MoveMethod method = new MoveMethod(fromURI, sourcePath , destPath);
			HttpClient client = wr.retrieveSessionInstance();
			client.executeMethod(method);	    
			ExchangeUtil.checkStatusCode(method.getStatusCode(), null);
			wr.close();
		}
		catch (HttpRecoverableException ex)
		{
			AppLogger.getLogger().warn(ex.getMessage());
		}
		catch (HttpException ex)
		{
			ex.printStackTrace();
			throw new ExchangeGeneralException(handlerName + ".moveTask" + ex.getMessage());
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw new ExchangeGeneralException(handlerName + ".moveTask" + ex.getMessage());
		}
	}

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setAuthPath(String authPath)
    {
        this.authPath = authPath;
    }

    public void setFormAuth(boolean formAuth)
    {
        this.formAuth = formAuth;
    }
}
