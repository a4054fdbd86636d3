// The MRAID 2.0 script that MraidWebView puts before an MRAID ad's HTML. The ad calls window.mraid;
// each command goes to the SDK as a navigation to mraid://<command>?<params>, one at a time (the
// next is sent when the SDK calls nativeCallComplete). The SDK calls window.mraidbridge to set
// the state, sizes, supports and placement and to fire the events.
(function () {
  if (window.mraid) {
    return;
  }
  var state = 'loading', placementType = 'inline', viewable = false;
  var supports = {}, listeners = {}, queue = [], busy = false;
  var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};
  var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = {x: 0, y: 0, width: 0, height: 0};
  var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
  var resizeProperties = null;
  var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};

  function fire(event, args) {
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) {
      list[i].apply(null, args || []);
    }
  }

  function next() {
    if (!busy && queue.length > 0) {
      busy = true;
      window.location = queue.shift();
    }
  }

  function send(command, params) {
    var query = [];
    for (var name in params || {}) {
      if (params[name] !== undefined && params[name] !== null) {
        query.push(encodeURIComponent(name) + '=' + encodeURIComponent(String(params[name])));
      }
    }
    queue.push('mraid://' + command + (query.length ? '?' + query.join('&') : ''));
    next();
  }

  function copy(object) {
    var result = {};
    for (var name in object) {
      result[name] = object[name];
    }
    return result;
  }

  window.mraidbridge = {
    setState: function (value) {
      var changed = state !== value;
      state = value;
      if (changed) {
        fire('stateChange', [value]);
      }
    },
    setPlacementType: function (value) { placementType = value; },
    setSupports: function (feature, value) { supports[feature] = value; },
    setViewable: function (value) {
      var changed = viewable !== value;
      viewable = value;
      if (changed) {
        fire('viewableChange', [value]);
      }
    },
    setScreenSize: function (x, y, width, height) { screenSize = {width: width, height: height}; },
    setMaxSize: function (width, height) { maxSize = {width: width, height: height}; },
    setCurrentPosition: function (x, y, width, height) { currentPosition = {x: x, y: y, width: width, height: height}; },
    setDefaultPosition: function (x, y, width, height) { defaultPosition = {x: x, y: y, width: width, height: height}; },
    notifySizeChangeEvent: function (width, height) { fire('sizeChange', [width, height]); },
    fireReadyEvent: function () { fire('ready'); },
    fireErrorEvent: function (command, message) { fire('error', [message, command]); },
    nativeCallComplete: function (command) {
      busy = false;
      next();
    }
  };

  window.mraid = {
    getVersion: function () { return '2.0'; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      for (var i = list.length - 1; i >= 0; i--) {
        if (!listener || list[i] === listener) {
          list.splice(i, 1);
        }
      }
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supports[feature] === true; },
    getScreenSize: function () { return copy(screenSize); },
    getMaxSize: function () { return copy(maxSize); },
    getCurrentPosition: function () { return copy(currentPosition); },
    getDefaultPosition: function () { return copy(defaultPosition); },
    getExpandProperties: function () {
      var result = copy(expandProperties);
      result.width = result.width < 0 ? maxSize.width : result.width;
      result.height = result.height < 0 ? maxSize.height : result.height;
      return result;
    },
    setExpandProperties: function (properties) {
      for (var name in properties) {
        expandProperties[name] = properties[name];
      }
    },
    getResizeProperties: function () { return resizeProperties ? copy(resizeProperties) : null; },
    setResizeProperties: function (properties) { resizeProperties = copy(properties); },
    getOrientationProperties: function () { return copy(orientationProperties); },
    setOrientationProperties: function (properties) {
      for (var name in properties) {
        orientationProperties[name] = properties[name];
      }
      send('setOrientationProperties', orientationProperties);
    },
    close: function () { send('close'); },
    open: function (url) { send('open', {url: url}); },
    expand: function (url) {
      send('expand', {url: url, shouldUseCustomClose: expandProperties.useCustomClose});
    },
    useCustomClose: function (value) {
      expandProperties.useCustomClose = value;
      send('usecustomclose', {shouldUseCustomClose: value});
    },
    resize: function () {
      if (!resizeProperties) {
        fire('error', ['setResizeProperties must be called before resize', 'resize']);
        return;
      }
      send('resize', resizeProperties);
    },
    playVideo: function (uri) { send('playVideo', {uri: uri}); },
    storePicture: function (uri) { send('storePicture', {uri: uri}); },
    createCalendarEvent: function (properties) { send('createCalendarEvent', properties); }
  };
})();
