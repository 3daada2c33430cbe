package com.elladex.tasks;

import android.os.AsyncTask;

import com.elladex.api.requests.ConnectorRequest;
import com.elladex.connector.Connector;
import com.elladex.listeners.ConnectorCallListener;

/**
 * An {@link AsyncTask} that sends a {@link ConnectorRequest}
 */
public class ConnectorSendTask extends AsyncTask<String, Void, String> {

    /**
     * All three references are held strongly until the task itself is released.
     */
    private Connector mConnector;
    private ConnectorRequest mConnectorRequest;
    private ConnectorCallListener mListener;


    /**
     * Constructor
     * @param connector A reference to the {@link Connector} that will execute the request
     * @param connectorRequest the request
     * @param listener a listener that will be called once the result is available
     */
    public ConnectorSendTask(Connector connector, ConnectorRequest connectorRequest, ConnectorCallListener listener ) {
        mConnector = connector;
        mConnectorRequest = connectorRequest;
        mListener = listener;
    }


    /**
     * Overrides {@link AsyncTask#doInBackground}
     * Sends the request in the background
     * @param uri unused
     * @return null
     */
    @Override
    protected String doInBackground(String... uri) {

        // Runs on the AsyncTask worker thread. The result reaches mListener through
        // Connector.sendRequest, not through onPostExecute, so this task always returns null.
        mConnector.sendRequest(mConnectorRequest, mListener);

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
