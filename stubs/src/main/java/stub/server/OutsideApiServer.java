// Stands in for the outside APIs: the customs declaration open platform and the invoice cloud company look-up.
package stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.imc.bdm.common.util.declarationbill.SignUtil;

/**
 * Serves the customs developer check on each customs port (any path) and the company look-up at
 * POST /openapi/company/query on the company port. The data files are read on every request.
 */
public class OutsideApiServer {

    private final Path dataDir;
    private final List<HttpServer> servers = new ArrayList<>();

    private OutsideApiServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int companyPort = Integer.parseInt(System.getProperty("imc.invoicecloud.port", "18090"));
        start(Paths.get("stubs/server"), companyPort, 80, 8082);
        System.out.println("OutsideApiServer: company port " + companyPort + ", customs ports 80 and 8082");
    }

    public static OutsideApiServer start(Path dataDir, int companyPort, int... customsPorts) throws IOException {
        OutsideApiServer api = new OutsideApiServer(dataDir);
        HttpServer company = HttpServer.create(new InetSocketAddress(companyPort), 0);
        company.createContext("/openapi/company/query", api::handleCompany);
        api.servers.add(company);
        for (int port : customsPorts) {
            HttpServer customs = HttpServer.create(new InetSocketAddress(port), 0);
            customs.createContext("/", api::handleCustoms);
            api.servers.add(customs);
        }
        for (HttpServer server : api.servers) {
            server.start();
        }
        return api;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void handleCustoms(HttpExchange exchange) throws IOException {
        Map<String, String> fields = JSON.parseObject(readBody(exchange), new TypeReference<Map<String, String>>() {
        });
        JSONObject developers = JSON.parseObject(readFile("developers.json"));
        JSONObject developer = fields.get("app_key") == null ? null : developers.getJSONObject(fields.get("app_key"));
        String answer;
        if (developer == null) {
            answer = customsError("app_key不存在");
        } else if (!"queryDeveloperInfo".equals(fields.get("name"))) {
            answer = customsError("接口名称错误");
        } else if (!SignUtil.createSign(fields, developer.getString("secret")).equals(fields.get("sign"))) {
            answer = customsError("签名错误");
        } else {
            JSONObject info = new JSONObject();
            info.put("nsrsbh", developer.getString("nsrsbh"));
            JSONObject inner = new JSONObject();
            inner.put("code", "1000");
            inner.put("data", Collections.singletonList(info));
            answer = wrap(inner);
        }
        reply(exchange, answer);
    }

    private void handleCompany(HttpExchange exchange) throws IOException {
        String name = JSON.parseObject(readBody(exchange)).getString("name");
        JSONArray found = new JSONArray();
        for (Object item : JSON.parseArray(readFile("companies.json"))) {
            String companyName = ((JSONObject) item).getString("name");
            if (companyName.contains(name)) {
                found.add(item);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("data", found);
        reply(exchange, answer.toJSONString());
    }

    private static String customsError(String reason) {
        JSONObject inner = new JSONObject();
        inner.put("code", "2001");
        inner.put("msg", reason);
        return wrap(inner);
    }

    private static String wrap(JSONObject inner) {
        JSONObject outer = new JSONObject();
        outer.put("data", inner);
        return outer.toJSONString();
    }

    private String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange exchange) {
        try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
