package app.parameters

import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import org.json.JSONObject

/**
 * Merges the parameters of several collectors into one object; a later collector's key wins.
 *
 * @param parameterCollectors the collectors, in order
 */
internal class QueryParameters(private val parameterCollectors: Array<ParameterCollectorIf>) : ParameterCollectorIf {

    constructor(first: ParameterCollectorIf, second: ParameterCollectorIf) : this(arrayOf(first, second))

    override suspend fun getParameters(): JSONObject {
        val parameters = JSONObject()
        for (collector in parameterCollectors) {
            ClientUtils.addAll(parameters, collector.getParameters())
        }
        return parameters
    }
}
