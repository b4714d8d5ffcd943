/*
 * Marks articles as favourites or not in the local database and mirrors each change to the server.
 * While offline, it records the change instead in a queue that SettingsManager persists for later
 * sending. One lazily created instance owns a single requestor whose listener is that instance, so
 * server replies come back to the callbacks at the end. Only session expiry is acted on, by
 * forwarding it to BaseActivity. These methods never add a second queue entry for an article
 * already queued; they switch that entry to the latest request instead.
 */
package background;

import database.data.Article;
import database.data.FavouriteOfflineInformation;
import database.datasources.ArticlesDataSource;

import java.util.Arrays;
import java.util.List;

import network.JSONRequestor_favouriteOpertion;
import network.utilities.NetworkUtilities;

import ui.Activities.BaseActivity;
import ui.Dialogs.CustomDialog;

public class FavouriteManager implements JSONRequestor_favouriteOpertion.JSONListener_favouriteOperation
{

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static FavouriteManager instance;
    private JSONRequestor_favouriteOpertion jsonRequestor_favouriteOperation = null;

    /**
     * Registering this object as the listener sends every reply to the posts below into the
     * callbacks at the end of the class.
     */
    public FavouriteManager()
    {
        jsonRequestor_favouriteOperation = new JSONRequestor_favouriteOpertion();
        jsonRequestor_favouriteOperation.setListener(this);
    }

    /**
     SINGLETON
     */
    public static FavouriteManager getInstance()
    {
        if (instance == null)
        {
            instance = new FavouriteManager();
        }
        return instance;
    }

    /**
     ADD TO FAVOURITE
     */
    public final boolean addToFavourite(Integer idArticle)
    {
        // Only the favourite-limit case sets this to false. A negative id, or an id with no
        // article in the database, returns true without changing anything.
        boolean added = true;

        // idArticle is unboxed here, so a null Integer throws NullPointerException.
        if(idArticle >= 0)
        {
            ArticlesDataSource datasource = new ArticlesDataSource();
            datasource.open();

            Article article = datasource.getArticleWithId(idArticle);
            if (article == null)
                datasource.close();
            else
            {
                // check if I have reached the maximum number of favourites
                Boolean addFavourite = true;
                // An article already marked favourite passes whatever the limit, so re-adding it
                // never shows the limit dialog; otherwise canAddFavourite decides.
                if((article.isFavourite()) || (datasource.canAddFavourite()))
                    addFavourite = true;
                else
                    addFavourite = false;

                if(addFavourite)
                {
                    // update the db
                    datasource.addToFavourite(idArticle);

                    // update the server
                    if (NetworkUtilities.isNetworkAvailable())
                        jsonRequestor_favouriteOperation.httpPost(Arrays.asList(idArticle), null);

                        // store the information for further update
                    else
                    {
                        // copy the list
                        List<FavouriteOfflineInformation> favouriteOfflineQueue = SettingsManager.getInstance().getFavouriteOfflineQueue();

                        // check if it's already present
                        boolean foundArticle = false;
                        // getFavouriteOfflineQueue deserializes a new list on each call, so
                        // changes to it count only once they are written back with
                        // setFavouriteOfflineQueue.
                        for (FavouriteOfflineInformation favouriteOfflineInformation : favouriteOfflineQueue)
                        {
                            if (favouriteOfflineInformation.idArticle == idArticle) // it is, update it
                            {
                                foundArticle = true;
                                if (favouriteOfflineInformation.removeArticle == true) // a pending removal becomes a pending addition; a pending addition stays
                                {
                                    // Removing and re-appending moves the entry to the end of the
                                    // list. The break right after stops the for-each loop before
                                    // it steps over the changed list, which would throw
                                    // ConcurrentModificationException.
                                    favouriteOfflineQueue.remove(favouriteOfflineInformation);
                                    favouriteOfflineInformation.addArticle = true;
                                    favouriteOfflineInformation.removeArticle = false;
                                    favouriteOfflineQueue.add(favouriteOfflineInformation);
                                }
                                break;
                            }
                        }
                        if (foundArticle == false) // it's not present, add it
                        {
                            FavouriteOfflineInformation favouriteOfflineInformation = new FavouriteOfflineInformation(idArticle, true, false);
                            favouriteOfflineQueue.add(favouriteOfflineInformation);
                        }

                        // update the queue
                        SettingsManager.getInstance().setFavouriteOfflineQueue(favouriteOfflineQueue);
                    }

                    datasource.close();
                }
                else
                {
                    // This branch writes nothing to the database or the queue; the dialog explains
                    // the refusal and the method returns false.
                    added = false;
                    CustomDialog.getInstance().showDialogGeneric("Note", "Maximum number of favourites reached.\nPlease deselect unrequired favourites before selecting additional ones.", "OK", null, null, null, true);
                    datasource.close();
                }
            }

        }

        return added;
    }

    /**
     REMOVE FROM FAVOURITE
     */
    public final void removeFromFavourite(Integer idArticle)
    {
        // Unlike addToFavourite there is no id range check here; an id with no article just closes
        // the datasource.
        ArticlesDataSource datasource = new ArticlesDataSource();
        datasource.open();

        Article article = datasource.getArticleWithId(idArticle);
        if (article == null)
            datasource.close();
        else
        {
            // update the db
            datasource.removeFromFavourite(idArticle);

            // update the server
            if (NetworkUtilities.isNetworkAvailable())
                jsonRequestor_favouriteOperation.httpPost(null, Arrays.asList(idArticle));

            // store the information for further update
            else
            {
                // copy the list
                List<FavouriteOfflineInformation> favouriteOfflineQueue = SettingsManager.getInstance().getFavouriteOfflineQueue();

                // check if it's already present
                boolean foundArticle = false;
                for (FavouriteOfflineInformation favouriteOfflineInformation : favouriteOfflineQueue)
                {
                    if (favouriteOfflineInformation.idArticle == idArticle) // it is, update it
                    {
                        foundArticle = true;
                        // Trace: an offline add of article 7 followed by an offline remove of 7
                        // leaves one entry for 7, with addArticle false and removeArticle true,
                        // not two entries.
                        if (favouriteOfflineInformation.removeArticle == false) // a pending addition becomes a pending removal; a pending removal stays
                        {
                            favouriteOfflineQueue.remove(favouriteOfflineInformation);
                            favouriteOfflineInformation.addArticle = false;
                            favouriteOfflineInformation.removeArticle = true;
                            favouriteOfflineQueue.add(favouriteOfflineInformation);
                        }
                        break;
                    }
                }
                if (foundArticle == false) // it's not present, add it
                {
                    FavouriteOfflineInformation favouriteOfflineInformation = new FavouriteOfflineInformation(idArticle, false, true);
                    favouriteOfflineQueue.add(favouriteOfflineInformation);
                }

                // update the queue
                SettingsManager.getInstance().setFavouriteOfflineQueue(favouriteOfflineQueue);
            }

            // The datasource stays open through the network or queue step and is closed on both
            // paths.
            datasource.close();
        }
    }

    /**
     * Replies to online posts are not acted on; only changes made offline enter the queue.
     */
    @Override
    public void favouriteOperationSucceeded()
    {

    }

    @Override
    public void favouriteOperationFailed()
    {

    }

    /**
     * Session expiry is handed to the BaseActivity singleton.
     */
    @Override
    public void sessionExpired()
    {
        BaseActivity.getInstance().sessionExpired();
    }

}
