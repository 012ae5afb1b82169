/*
 * Script of the map page (html-map.html) that MapFragment shows in its WebView.
 * Leaflet draws GSI tiles, or when offline the tiles saved under saveMapDir, and the facility
 * markers that MapFragment plots for each tile this page asks for. Java calls the global functions
 * below through javascript: URLs; the page answers with
 * NMJSI.callbackReceiver(JSON.stringify({event: name, value: value})).
 * Stand-ins for the Google services the page once used: geocode asks the local map server, and
 * drawRoute draws the straight line from origin to destination.
 */

// Log levels; MapFragment passes one of these names as logLv.
var LOG_LEVEL_DEBUG = 0, LOG_LEVEL_INFO = 1, LOG_LEVEL_WARN = 2, LOG_LEVEL_ERROR = 3;

var GSI_URL = 'https://cyberjapandata.gsi.go.jp/xyz/';
var GSI_ATTRIBUTION = '<a href="https://maps.gsi.go.jp/development/ichiran.html">地理院タイル</a>';
var GEOCODE_URL = 'http://localhost:18080/map/geocode?address=';
var ELEVATION_URL = 'https://cyberjapandata2.gsi.go.jp/general/dem/scripts/getelevation.php?outtype=JSON';
// switchGsi2015Overlay(n): GSI layer id, file type and highest zoom for n = 1..6; 0 is no overlay.
var GSI_OVERLAYS = [null,
    ['relief', 'png', 15],          // 色別標高図
    ['hillshademap', 'png', 16],    // 陰影起伏図
    ['slopemap', 'png', 15],        // 傾斜量図
    ['lcm25k_2012', 'png', 16],     // 土地条件図
    ['afm', 'png', 16],             // 活断層図
    ['seamlessphoto', 'jpg', 18]];  // 写真
// Dictionary key of each facility type's name.
var TYPE_NAMES = {
    '01': 'mapjs_0003', '02': 'mapjs_0004', '03': 'mapjs_0005', '04': 'mapjs_0006',
    '05': 'mapjs_0007', '06': 'mapjs_0008', '07': 'mapjs_0009', '08': 'mapjs_0010',
    '91': 'mapjs_0011', '92': 'mapjs_0012'
};
var MEMO = '91', PRESET = '92';
var START_ZOOM = 16;

var options = {};               // options of initializeGoogleMap
var dictionary = {};            // texts mapjs_0001..0018
var logLevel = LOG_LEVEL_INFO;
var map = null, baseLayer = null, overlayLayer = null, markerLayer = null;
var offline = null;             // null until a map type is switched on
var markers = {};               // markers[facilityType][id] = {ft, id, feature, z, marker}
var requestedTiles = {};        // "z/x/y" already asked for with requestDrawMarkers
var dataZoom = null;            // zoom of those tiles
var hazardFlags = null, altitude = null;  // marker filter
var selected = null;            // selected marker record
var route = null, routeInfo = null;
var drillPath = null, drillMarker = null, currentMarker = null, shape = null;

function log(level, message) {
    if (level >= logLevel && window.console) {
        console.log(message);
    }
}

function send(event, value) {
    var json = JSON.stringify({event: event, value: value});
    log(LOG_LEVEL_DEBUG, json);
    if (window.NMJSI) {
        NMJSI.callbackReceiver(json);
    }
}

function text(key) {
    return dictionary[key] || '';
}

function esc(s) {
    return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function getJson(url, callback) {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', url);
    xhr.onload = function () {
        var body = null;
        try {
            body = JSON.parse(xhr.responseText);
        } catch (e) {
            log(LOG_LEVEL_WARN, url + ': ' + e);
        }
        callback(xhr.status, body);
    };
    xhr.onerror = function () {
        callback(0, null);
    };
    xhr.send();
}

// ---- map and tiles ----

function initializeGoogleMap(opts) {
    options = opts || {};
    dictionary = options.dictionary || {};
    if (typeof options.logLv === 'number') {
        logLevel = options.logLv;
    }
    if (!map) {
        map = L.map('map', {minZoom: 5, maxZoom: 18, zoomControl: false});
        L.control.zoom({position: 'bottomright'}).addTo(map);
        markerLayer = L.layerGroup().addTo(map);
        map.setView([options.lat, options.lng], START_ZOOM);
        // Added after the first view, so that only moves after the start save the centre.
        map.on('moveend', mapMoved);
        map.on('click', function () {
            unselectMarker();
        });
    } else {
        map.setView([options.lat, options.lng], map.getZoom());
    }
    if (options.isProtCurrentMarker) {
        plotCurrentMarker(options.lat, options.lng, null);
    }
    send('completeMapLoad', null);
}

function tileLayer(url, layerOptions) {
    layerOptions.attribution = GSI_ATTRIBUTION;
    var layer = L.tileLayer(url, layerOptions);
    return layer;
}

function baseTileLayer(url, layerOptions) {
    layerOptions.zIndex = 1;
    var layer = tileLayer(url, layerOptions);
    var notice = document.getElementById('notice');
    layer.on('loading', function () {
        notice.style.display = 'none';
    });
    layer.on('tileerror', function () {
        notice.textContent = text('mapjs_0018');
        notice.style.display = 'block';
    });
    return layer;
}

function setBaseLayer(layer, isOffline) {
    if (baseLayer) {
        map.removeLayer(baseLayer);
    }
    baseLayer = layer.addTo(map);
    if (offline !== isOffline) {
        // Online and offline markers come from different sources: ask again for every tile.
        offline = isOffline;
        requestedTiles = {};
        requestTiles();
    }
}

function switchGoogleMap() {
    setBaseLayer(baseTileLayer(GSI_URL + 'std/{z}/{x}/{y}.png', {maxNativeZoom: 18}), false);
}

function switchReliefMap() {
    setBaseLayer(baseTileLayer(GSI_URL + 'relief/{z}/{x}/{y}.png', {maxNativeZoom: 15}), false);
}

// Saved maps hold zoom 12 and 16 only (MapSaveTask): each is stretched over the zooms near it.
function switchOfflineMap() {
    var url = 'file://' + options.saveMapDir + '/{z}/{x}/{y}.png';
    setBaseLayer(L.layerGroup([
        baseTileLayer(url, {minZoom: 11, maxZoom: 15, minNativeZoom: 12, maxNativeZoom: 12}),
        baseTileLayer(url, {minZoom: 16, maxZoom: 18, minNativeZoom: 16, maxNativeZoom: 16})
    ]), true);
}

function switchGsi2015Overlay(n) {
    if (overlayLayer) {
        map.removeLayer(overlayLayer);
        overlayLayer = null;
    }
    var layer = GSI_OVERLAYS[n];
    if (layer) {
        overlayLayer = tileLayer(GSI_URL + layer[0] + '/{z}/{x}/{y}.' + layer[1],
            {maxNativeZoom: layer[2], opacity: 0.6, zIndex: 2}).addTo(map);
    }
}

function mapMoved() {
    var c = map.getCenter();
    send('saveCenterLatlng', {lat: c.lat, lng: c.lng});
    requestTiles();
}

function moveTo(lat, lng) {
    map.setView([lat, lng], map.getZoom());
}

function moveToWithZoomIn(lat, lng, z) {
    map.setView([lat, lng], z);
}

function tileOf(latlng, z) {
    return map.project(latlng, z).divideBy(256).floor();
}

function getCenter(eventName) {
    var c = map.getCenter(), z = map.getZoom(), t = tileOf(c, z);
    send(eventName, {lat: c.lat, lng: c.lng, x: t.x, y: t.y, z: z});
}

// ---- markers ----

// Marker data is asked for per tile of the current zoom; offline only the saved zooms 12 and 16
// have data.
function markerZoom() {
    var zoom = map.getZoom();
    if (!offline) {
        return zoom;
    }
    return zoom >= 16 ? 16 : (zoom >= 12 ? 12 : null);
}

function requestTiles() {
    if (!map || offline === null) {
        return;
    }
    var z = markerZoom();
    if (z !== dataZoom) {
        // Markers plotted for another zoom go; memos, presets and the selection stay.
        eachMarker(function (rec) {
            if (rec.z !== null && rec.z !== z && rec !== selected) {
                dropMarker(rec);
            }
        });
        requestedTiles = {};
        dataZoom = z;
    }
    if (z === null) {
        return;
    }
    var bounds = map.getBounds(), last = Math.pow(2, z) - 1;
    var nw = tileOf(bounds.getNorthWest(), z), se = tileOf(bounds.getSouthEast(), z);
    var c = tileOf(map.getCenter(), z);
    var tiles = [];
    for (var x = Math.max(0, nw.x); x <= Math.min(last, se.x); x++) {
        for (var y = Math.max(0, nw.y); y <= Math.min(last, se.y); y++) {
            if (!requestedTiles[z + '/' + x + '/' + y]) {
                tiles.push({x: x, y: y, d: (x - c.x) * (x - c.x) + (y - c.y) * (y - c.y)});
            }
        }
    }
    // Nearest to the centre first.
    tiles.sort(function (a, b) {
        return a.d - b.d;
    });
    for (var i = 0; i < tiles.length; i++) {
        requestedTiles[z + '/' + tiles[i].x + '/' + tiles[i].y] = true;
        send('requestDrawMarkers', {x: tiles[i].x, y: tiles[i].y, z: z, lang: options.lang});
    }
}

function eachMarker(fn) {
    for (var ft in markers) {
        for (var id in markers[ft]) {
            fn(markers[ft][id]);
        }
    }
}

function findMarker(ft, id) {
    return markers[String(ft)] ? markers[String(ft)][String(id)] : undefined;
}

// A summary feature stands for several facilities of one type; it carries their count.
function isSummary(rec) {
    return typeof rec.feature.properties.count === 'number' && rec.feature.properties.count > 1;
}

function iconOf(rec) {
    var name = text(TYPE_NAMES[rec.ft]);
    var className = 'marker type' + rec.ft + (rec === selected ? ' selected' : '');
    if (isSummary(rec)) {
        return L.divIcon({className: className, iconSize: [56, 24],
            html: esc(name.charAt(0) + ' ' + rec.feature.properties.count + text('mapjs_0017'))});
    }
    return L.divIcon({className: className, iconSize: [24, 24], html: esc(name.charAt(0))});
}

function describe(rec) {
    var p = rec.feature.properties;
    var lines = ['<b>' + esc(p.name || text(TYPE_NAMES[rec.ft])) + '</b>'];
    if (p.address) {
        lines.push(esc(text('mapjs_0001')) + ': ' + esc(p.address));
    }
    if (typeof p.alt === 'number') {
        lines.push(esc(text('mapjs_0002')) + ': ' + p.alt + 'm');
    }
    return lines.join('<br>');
}

// Memos and presets always show; others must reach the chosen altitude, and shelters ("01") must
// serve one of the chosen hazards.
function passesFilter(rec) {
    var p = rec.feature.properties;
    if (rec.ft === MEMO || rec.ft === PRESET) {
        return true;
    }
    if (altitude !== null && typeof p.alt === 'number' && p.alt < altitude) {
        return false;
    }
    if (rec.ft === '01' && hazardFlags !== null && typeof p.hazardFlags === 'number'
            && (p.hazardFlags & hazardFlags) === 0) {
        return false;
    }
    return true;
}

function applyFilter(rec) {
    if (passesFilter(rec)) {
        markerLayer.addLayer(rec.marker);
    } else {
        markerLayer.removeLayer(rec.marker);
    }
}

function setFilter(flags, alt) {
    if (flags !== null && flags !== undefined) {
        hazardFlags = flags;
    }
    if (alt !== null && alt !== undefined) {
        altitude = alt;
    }
}

function plotMarker(feature, flags, alt, z) {
    var ft = String(feature.properties.facilityType), id = String(feature._id);
    var c = feature.geometry.coordinates;
    setFilter(flags, alt);
    if (!markers[ft]) {
        markers[ft] = {};
    }
    var rec = markers[ft][id];
    if (rec) {
        rec.feature = feature;
        if (z !== null && z !== undefined) {
            rec.z = z;
        }
        rec.marker.setLatLng([c[1], c[0]]);
        rec.marker.setIcon(iconOf(rec));
    } else {
        rec = {ft: ft, id: id, feature: feature, z: (z === undefined ? null : z)};
        rec.marker = L.marker([c[1], c[0]], {icon: iconOf(rec), title: feature.properties.name || ''});
        rec.marker.on('click', function () {
            markerClicked(rec);
        });
        markers[ft][id] = rec;
    }
    applyFilter(rec);
}

function dropMarker(rec) {
    if (rec === selected) {
        unselectMarker();
    }
    markerLayer.removeLayer(rec.marker);
    delete markers[rec.ft][rec.id];
}

function removeMarker(ft, id) {
    var rec = findMarker(ft, id);
    if (rec) {
        dropMarker(rec);
    }
}

function removeMarkers(ft) {
    eachMarker(function (rec) {
        if (rec.ft === String(ft)) {
            dropMarker(rec);
        }
    });
}

function requestRedrawMarkers(flags, alt, center) {
    setFilter(flags, alt);
    eachMarker(applyFilter);
    requestedTiles = {};
    requestTiles();
}

function filterMarkers(flags, alt) {
    setFilter(flags, alt);
    eachMarker(applyFilter);
}

function hideAllMarkers() {
    map.removeLayer(markerLayer);
}

function showAllMarkers() {
    map.addLayer(markerLayer);
}

function getMarkerCount() {
    var count = 0;
    eachMarker(function () {
        count++;
    });
    send('getMarkerCount', count);
}

function markerClicked(rec) {
    if (rec.ft === MEMO) {
        send('memoClicked', rec.feature._id);
        return;
    }
    if (isSummary(rec)) {
        map.setView(rec.marker.getLatLng(), Math.min(map.getZoom() + 2, 18));
        return;
    }
    if (selected && selected !== rec) {
        unselectMarker();
    }
    selected = rec;
    rec.marker.setIcon(iconOf(rec));
    rec.marker.setZIndexOffset(500);
    rec.marker.bindTooltip(describe(rec), {permanent: true, direction: 'top', offset: [0, -12]}).openTooltip();
    send('geometrySelected', rec.feature);
}

function unselectMarker() {
    var rec = selected;
    if (!rec) {
        return;
    }
    selected = null;
    rec.marker.unbindTooltip();
    rec.marker.setZIndexOffset(0);
    rec.marker.setIcon(iconOf(rec));
    send('geometryUnselected', String(rec.feature._id));
}

function triggerClickMarker(ft, id) {
    var rec = findMarker(ft, id);
    if (rec) {
        markerClicked(rec);
    }
}

// ---- own position ----

// dir: heading 1..16 clockwise from north (22.5 degrees apart), or null when unknown.
function plotCurrentMarker(lat, lng, dir) {
    var html = '';
    if (typeof dir === 'number' && dir >= 1 && dir <= 16) {
        html = '<div class="heading" style="transform:rotate(' + (dir - 1) * 22.5 + 'deg)"></div>';
    }
    var icon = L.divIcon({className: 'current', iconSize: [22, 22], html: html});
    if (currentMarker) {
        currentMarker.setLatLng([lat, lng]);
        currentMarker.setIcon(icon);
    } else {
        currentMarker = L.marker([lat, lng], {icon: icon, interactive: false, zIndexOffset: 1000,
            title: text('mapjs_0013')}).addTo(map);
    }
}

// ---- place search ----

// The map server answers {lat, lng} for an address it knows, 404 otherwise. Error codes are those
// of C.Geocode: 0 found, 1 not in Japan, 2 no result, 3 too many requests, 9 other.
function geocode(address, eventName) {
    getJson(GEOCODE_URL + encodeURIComponent(address), function (status, body) {
        var error = 9, lat = null, lng = null;
        if (status === 200 && body && typeof body.lat === 'number' && typeof body.lng === 'number') {
            lat = body.lat;
            lng = body.lng;
            error = (lat >= 20 && lat <= 46 && lng >= 122 && lng <= 154) ? 0 : 1;
        } else if (status === 200 || status === 404) {
            error = 2;
        } else if (status === 429) {
            error = 3;
        }
        send(eventName, {error: error, lat: lat, lng: lng});
    });
}

// ---- route ----

function drawRoute(oLat, oLng, fLat, fLng, name, showChart) {
    removeRoute();
    var result = isFinite(oLat) && isFinite(oLng) && isFinite(fLat) && isFinite(fLng);
    if (result) {
        var from = L.latLng(oLat, oLng), to = L.latLng(fLat, fLng);
        route = L.featureGroup([
            L.polyline([from, to], {color: '#1565c0', weight: 5, opacity: 0.8}),
            L.circleMarker(from, {radius: 6, color: '#1565c0', fillColor: '#fff', fillOpacity: 1})
        ]).addTo(map);
        map.fitBounds(route.getBounds(), {padding: [48, 48], maxZoom: 17});
        var info = {name: name, km: (from.distanceTo(to) / 1000).toFixed(2), from: '-', to: '-'};
        routeInfo = info;
        fetchElevation(info, 'from', from);
        fetchElevation(info, 'to', to);
        renderRouteInfo();
        if (showChart) {
            showElevationChartArea();
        } else {
            hideElevationChartArea();
        }
    }
    send('routeSearched', {result: result});
}

// Altitude from GSI's elevation service; "-" stays when it cannot be had.
function fetchElevation(info, key, latlng) {
    getJson(ELEVATION_URL + '&lon=' + latlng.lng + '&lat=' + latlng.lat, function (status, body) {
        if (body && typeof body.elevation === 'number') {
            info[key] = body.elevation.toFixed(1) + 'm';
            if (info === routeInfo) {
                renderRouteInfo();
            }
        }
    });
}

function renderRouteInfo() {
    document.getElementById('elevation').innerHTML =
        '<b>' + esc(text('mapjs_0016')) + '</b><br>' +
        esc(text('mapjs_0014')) + ': ' + esc(routeInfo.name) + '<br>' +
        esc(text('mapjs_0015')) + ': ' + routeInfo.km + 'km<br>' +
        esc(text('mapjs_0002')) + ': ' + esc(routeInfo.from) + ' → ' + esc(routeInfo.to);
}

function removeRoute() {
    if (route) {
        map.removeLayer(route);
    }
    route = null;
    routeInfo = null;
    hideElevationChartArea();
}

function showElevationChartArea() {
    if (route) {
        document.getElementById('elevation').style.display = 'block';
    }
}

function hideElevationChartArea() {
    document.getElementById('elevation').style.display = 'none';
}

// ---- shape of a start URL ----

// obj comes from the start URL's query: a centre (keys ending in lat / lng), an optional radius
// in metres, and/or a path [{lat, lng}, ...] (an area from three points on).
function drawShape(obj) {
    if (shape) {
        map.removeLayer(shape);
    }
    shape = L.featureGroup().addTo(map);
    var lat = null, lng = null, style = {color: '#d50000', weight: 3, fillOpacity: 0.2};
    for (var key in obj) {
        if (lat === null && /lat$/.test(key) && typeof obj[key] === 'number') {
            lat = obj[key];
        }
        if (lng === null && /lng$/.test(key) && typeof obj[key] === 'number') {
            lng = obj[key];
        }
    }
    if (obj.path && obj.path.length) {
        var points = [];
        for (var i = 0; i < obj.path.length; i++) {
            points.push([obj.path[i].lat, obj.path[i].lng]);
        }
        shape.addLayer(points.length > 2 ? L.polygon(points, style) : L.polyline(points, style));
    }
    if (lat !== null && lng !== null) {
        if (obj.radius) {
            style.radius = obj.radius;
            shape.addLayer(L.circle([lat, lng], style));
        } else {
            shape.addLayer(L.marker([lat, lng], {icon: L.divIcon({className: 'shape-point', iconSize: [18, 18]})}));
        }
    }
    if (shape.getLayers().length) {
        map.fitBounds(shape.getBounds(), {padding: [32, 32], maxZoom: START_ZOOM});
    }
}

// ---- drill playback ----

function drawDrillPlayback(points) {
    removeDrillPlayback();
    if (points && points.length) {
        var latlngs = [];
        for (var i = 0; i < points.length; i++) {
            latlngs.push([points[i].lat, points[i].lng]);
        }
        drillPath = L.polyline(latlngs, {color: '#e65100', weight: 4}).addTo(map);
        map.fitBounds(drillPath.getBounds(), {padding: [32, 32], maxZoom: 18});
    }
}

function plotDrillPlaybackMarker(lat, lng) {
    if (drillMarker) {
        drillMarker.setLatLng([lat, lng]);
    } else {
        drillMarker = L.circleMarker([lat, lng], {radius: 8, color: '#fff', weight: 2,
            fillColor: '#e65100', fillOpacity: 1}).addTo(map);
    }
    if (!map.getBounds().contains(drillMarker.getLatLng())) {
        map.panTo(drillMarker.getLatLng());
    }
}

function removeDrillPlayback() {
    if (drillPath) {
        map.removeLayer(drillPath);
        drillPath = null;
    }
    if (drillMarker) {
        map.removeLayer(drillMarker);
        drillMarker = null;
    }
}
