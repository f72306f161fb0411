// Stand-in for Azure Resource Manager (storage accounts, blob containers) and the Entra ID token
// endpoint, serving the cloud "local" of the settings file. Containers come from the blob service.
import com.azure.storage.blob.*;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.net.ssl.SSLContext;

public class AzureStandIn {
    static final Pattern ARM = Pattern.compile("/subscriptions/([^/]+)(/resourceGroups/[^/]+)?/providers/Microsoft.Storage/storageAccounts(/[^/]+/blobServices/default/containers(/([^/]+))?)?");
    static final String TOKEN = UUID.randomUUID().toString();
    static final Properties settings = new Properties();
    static BlobServiceClient blobs;

    static String get(String key) {
        return settings.getProperty(key);
    }

    public static void main(String[] args) throws Exception {
        settings.load(new FileReader(args[0]));
        blobs = new BlobServiceClientBuilder().endpoint(get("standin.blobEndpoint"))
            .credential(new StorageSharedKeyCredential(get("local.storageAccountId"), get("local.storageAccountKey"))).buildClient();
        for (String name : get("standin.containers").split(",")) {
            blobs.getBlobContainerClient(name).createIfNotExists();
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", URI.create(get("local.resourceManagerEndpoint")).getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", AzureStandIn::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher arm = ARM.matcher(path);
        // Unlike Entra ID, which also checks the tenant and the requested scope, this accepts any
        // request whose form carries the local client id and secret.
        if (path.endsWith("/oauth2/v2.0/token")) {
            String form = "&" + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8) + "&";
            if (form.contains("&client_id=" + get("local.clientId") + "&") && form.contains("&client_secret=" + get("local.clientSecret") + "&")) {
                reply(exchange, 200, "{'token_type':'Bearer','access_token':'" + TOKEN + "','expires_in':3600}");
            } else {
                reply(exchange, 401, "{'error':'invalid_client','error_description':'Wrong client id or secret'}");
            }
        } else if (!("Bearer " + TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "{'error':{'code':'AuthenticationFailed'}}");
        } else if (!arm.matches()) {
            reply(exchange, 404, "{}");
        } else if (arm.group(3) == null) {
            reply(exchange, 200, "{'value':[{'id':'/subscriptions/" + arm.group(1) + "/resourceGroups/local-group"
                + "/providers/Microsoft.Storage/storageAccounts/" + get("local.storageAccountId") + "','name':'" + get("local.storageAccountId")
                + "','properties':{'primaryEndpoints':{'blob':'" + get("standin.blobEndpoint") + "'}}}]}");
        } else if (arm.group(4) == null) {
            // The containers of whatever account the path names come from the one blob service.
            reply(exchange, 200, "{'value':[" + blobs.listBlobContainers().stream()
                .map(c -> "{'name':'" + c.getName() + "'}").collect(Collectors.joining(",")) + "]}");
        } else if (blobs.getBlobContainerClient(arm.group(5)).exists()) {
            reply(exchange, 200, "{'name':'" + arm.group(5) + "'}");
        } else {
            reply(exchange, 404, "{'error':{'code':'ContainerNotFound'}}");
        }
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
