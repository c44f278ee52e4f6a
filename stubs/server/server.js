/*
 * Stand-in for the app's own backend and for the Instagram API: a small working replacement that
 * keeps everything in memory (seed users from seed.json). REST under /user/, image uploads,
 * Instagram's recent-media path and Socket.IO chat, all on one port.
 * Start: node stubs/server/server.js [port]   (default 3001, listens on 127.0.0.1)
 */
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const FREE_MSG_COUNT = 5;
const ALLOWANCE = { basic: { like: 5, superlike: 1 }, gold: { like: 1000, superlike: 5 } };
const port = Number(process.argv[2] || 3001);

const users = new Map();        // id -> user
const sessions = new Map();     // accessToken -> user id
const otps = new Map();         // mobileNumber -> last OTP issued
const uploads = new Map();      // file name -> Buffer
let swipes = [];                // {from, to, type, time}
const messages = [];            // {from, to, content, content_type, time}
let nextId = 1;

function newUser(fields) {
  const user = Object.assign({
    id: 'n' + nextId++, mobileNumber: '', countryCode: '', fbToken: '', password: '', verified: false,
    email: '', userName: '', dob: '', gender: '', aboutUser: '', jobTitle: '', company: '', school: '',
    images: [], country: '', preferredCountries: '', location: null, locations: [], dontShowAge: '0',
    makeDistanceInvisible: '0', subscription: 'basic', sentMsgCount: 0, deviceToken: '', lastSeen: 0,
    deleted: false, reports: new Set(), instagram: null,
  }, fields);
  users.set(user.id, user);
  return user;
}

function loadSeed() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  seed.users.forEach((u) => newUser(Object.assign({}, u, { verified: true })));
  const start = Date.now() - seed.messages.length * 60000;
  seed.swipes.forEach((s) => swipes.push(Object.assign({ time: 0 }, s)));
  seed.messages.forEach((m, i) => messages.push(Object.assign({ time: start + i * 60000 }, m)));
}

// ---- helpers -------------------------------------------------------------------------------

function age(dob) {
  const d = new Date(dob);
  if (isNaN(d)) return '';
  const now = new Date();
  let years = now.getFullYear() - d.getFullYear();
  if (now.getMonth() < d.getMonth() || (now.getMonth() === d.getMonth() && now.getDate() < d.getDate())) years--;
  return String(years);
}

function km(a, b) {
  if (!a || !b) return null;
  const rad = (x) => x * Math.PI / 180;
  const dLat = rad(b.lat - a.lat);
  const dLon = rad(b.long - a.long);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.sin(dLon / 2) ** 2;
  return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
}

function origin(user) {
  const place = user.locations.find((l) => l.isSelected === '1');
  return place ? { lat: place.lat, long: place.long } : user.location;
}

function otp() {
  return String(1000 + crypto.randomInt(9000));
}

function startSession(user) {
  const token = crypto.randomBytes(16).toString('hex');
  sessions.set(token, user.id);
  return token;
}

function byMobile(mobileNumber) {
  return [...users.values()].find((u) => u.mobileNumber && u.mobileNumber === String(mobileNumber || ''));
}

const liked = (from, to) => swipes.find((s) => s.from === from && s.to === to && s.type !== 'nope');
const swiped = (from, to) => swipes.some((s) => s.from === from && s.to === to);
const superLiked = (a, b) => [liked(a, b), liked(b, a)].some((s) => s && s.type === 'superlike') ? '1' : '0';
const conversation = (a, b) => messages.filter((m) => (m.from === a && m.to === b) || (m.from === b && m.to === a));
const matched = (a, b) => Boolean(liked(a, b) && liked(b, a));

function allowanceLeft(user, type) {
  const today = new Date().toDateString();
  const used = swipes.filter((s) => s.from === user.id && s.type === type && new Date(s.time).toDateString() === today).length;
  return Math.max(0, ALLOWANCE[user.subscription === 'gold' ? 'gold' : 'basic'][type] - used);
}

function complete(user) {
  return Boolean(user.userName && user.dob && user.images.length && !user.deleted && user.reports.size < 3);
}

// ---- answers -------------------------------------------------------------------------------

function profile(user, abs) {
  const insta = user.instagram;
  return {
    id: user.id, userName: user.userName, aboutUser: user.aboutUser, jobTitle: user.jobTitle,
    company: user.company, school: user.school, gender: user.gender, age: age(user.dob),
    dontShowAge: user.dontShowAge, makeDistanceInvisible: user.makeDistanceInvisible,
    subscription: user.subscription, sentMsgCount: user.sentMsgCount, preferredCountries: user.preferredCountries,
    country: user.country, images: user.images.map((i) => ({ imageURL: abs(i) })),
    InstaStatus: insta ? insta.status : 'disconnect', InstaName: insta ? insta.name : '',
    InstaToken: insta ? insta.token : '', InstaSenderID: insta ? insta.senderId : '',
    isSuspended: user.reports.size >= 3 ? '1' : '0',
  };
}

function card(me, other, abs) {
  const p = profile(other, abs);
  const distance = km(origin(me), other.location);
  return {
    id: other.id, userName: p.userName, age: p.age, gender: p.gender, aboutUser: p.aboutUser,
    jobTitle: p.jobTitle, company: p.company, school: p.school, country: p.country,
    preferredCountries: p.preferredCountries, distance: distance === null ? '' : distance.toFixed(1),
    dontShowAge: p.dontShowAge, makeDistanceInvisible: p.makeDistanceInvisible,
    displayPic: p.images.length ? p.images[0].imageURL : '', profile_images: p.images,
    InstaStatus: p.InstaStatus, InstaSenderID: p.InstaSenderID, InstaToken: p.InstaToken, addStatus: 'false',
  };
}

function person(me, other, abs) {
  return { senderID: other.id, userName: other.userName, displayPic: other.images.length ? abs(other.images[0]) : '',
    isSuperLiked: superLiked(me.id, other.id) };
}

function messageFor(viewer, m) {
  return { senderID: m.from, receiverID: m.to, Time: String(m.time), type: m.from === viewer.id ? 'sender' : 'receiver',
    content_type: m.content_type, content: m.content };
}

function locationsOf(user) {
  return user.locations.map((l) => ({ id: l.id, cityname: l.cityname, address: l.address, isSelected: l.isSelected }));
}

// ---- REST ----------------------------------------------------------------------------------

class Reply extends Error {
  constructor(status, body) { super(body.message); this.status = status; this.body = body; }
}

const open = new Set(['flags', 'fbCheck', 'newRegister', 'verify', 'verifyRealOtp', 'forgetPassword',
  'verifyPassword', 'addPassword', 'profilePicUpload', 'report']);

const routes = {
  flags: () => ({ phoneNumberLogin: 1, freeMsgCount: FREE_MSG_COUNT }),

  fbCheck: (b) => {
    const user = [...users.values()].find((u) => u.fbToken && u.fbToken === b.fbToken);
    return user ? { error: 'false', newUser: 'no', accessToken: startSession(user) } : { error: 'false', newUser: 'yes' };
  },

  newRegister: (b) => {
    let user = byMobile(b.mobileNumber);
    if (String(b.loginType || '').toUpperCase() === 'FB') {
      const fresh = !user;
      if (fresh) user = newUser({ mobileNumber: String(b.mobileNumber), countryCode: String(b.countryCode || '') });
      user.fbToken = String(b.fbToken || '');
      return { error: 'false', newUser: fresh ? 'yes' : 'no', accessToken: startSession(user), senderID: user.id };
    }
    if (user && user.fbToken && !user.password) return { error: 'false', fbToken: user.fbToken, accessToken: '' };
    if (user && user.password) return { error: 'false', password: 'set', UserStatus: '1', senderID: user.id };
    if (!user) user = newUser({ mobileNumber: String(b.mobileNumber), countryCode: String(b.countryCode || '') });
    const code = otp();
    otps.set(user.mobileNumber, code);
    return { error: 'false', randomotp: code, UserStatus: user.verified ? '1' : '0', password: '', newUser: 'no', senderID: user.id };
  },

  verify: (b) => {
    const user = byMobile(b.mobileNumber);
    if (!user || !otps.has(user.mobileNumber) || otps.get(user.mobileNumber) !== String(b.OTP)) {
      throw new Reply(400, { error: 'true', message: 'Invalid OTP' });
    }
    otps.delete(user.mobileNumber);
    return { error: 'false', message: 'OTP verified', accessToken: startSession(user) };
  },

  forgetPassword: (b) => {
    const user = byMobile(b.mobileNumber);
    if (!user) return { error: 'false', message: 'This number is not registered' };
    const code = otp();
    otps.set(user.mobileNumber, code);
    return { error: 'false', message: 'OTP Generated', randomotp: code };
  },

  verifyPassword: (b) => {
    const user = byMobile(b.mobileNumber);
    if (!user) return { error: 'true', message: 'This number is not registered' };
    if (!user.password || user.password !== b.password) return { error: 'false', message: 'Incorrect password' };
    return { error: 'false', message: 'Logged in', accessToken: startSession(user) };
  },

  addPassword: (b) => {
    const user = byMobile(b.mobileNumber);
    if (!user) return { error: 'true', message: 'This number is not registered' };
    user.password = String(b.password || '');
    return { error: 'false', message: 'Password updated successfully', accessToken: startSession(user) };
  },

  newUserData: (b, me, abs) => {
    ['email', 'dob', 'userName', 'gender', 'country'].forEach((k) => { if (b[k] !== undefined) me[k] = String(b[k]); });
    if (b.mobileNumber) me.mobileNumber = String(b.mobileNumber);
    if (b.password) me.password = String(b.password);
    if (b.fbToken) me.fbToken = String(b.fbToken);
    if (b.imageURL) me.images = [String(b.imageURL)].concat(me.images.filter((i) => i !== b.imageURL)).slice(0, 6);
    if (b.locLattitude && b.locLongitude) me.location = { lat: Number(b.locLattitude), long: Number(b.locLongitude) };
    me.verified = true;
    return { error: 'false', message: 'Profile saved', results: [profile(me, abs)] };
  },

  viewProfile: (b, me, abs) => ({ error: 'false', results: [profile(me, abs)] }),

  deviceToken: (b, me) => { me.deviceToken = String(b.deviceToken || ''); return { error: 'false' }; },

  newmainScreen: (b, me, abs) => {
    if (me.deleted) return { error: 'true', message: 'Your account is deleted' };
    const profiles = [...users.values()]
      .filter((u) => u.id !== me.id && complete(u) && !swiped(me.id, u.id))
      .map((u) => card(me, u, abs));
    return { error: 'false', Likecount: String(allowanceLeft(me, 'like')), Superlikecount: String(allowanceLeft(me, 'superlike')),
      subscription: me.subscription, profile: profiles };
  },

  swipe: (b, me, abs) => {
    const other = users.get(String(b.receiverID));
    const type = String(b.swipeType);
    if (!other || !['like', 'nope', 'superlike'].includes(type)) throw new Reply(400, { error: 'true', message: 'Unknown swipe' });
    if (type !== 'nope' && allowanceLeft(me, type) === 0) throw new Reply(400, { error: 'true', message: 'No ' + type + 's left today' });
    swipes = swipes.filter((s) => !(s.from === me.id && s.to === other.id));
    swipes.push({ from: me.id, to: other.id, type, time: Date.now() });
    if (type !== 'nope' && liked(other.id, me.id)) {
      return { error: 'false', ismatch: 'true', isSuperLiked: superLiked(me.id, other.id), receiverID: other.id,
        receiverName: other.userName, receiverImage: other.images.length ? abs(other.images[0]) : '' };
    }
    return { error: 'false', ismatch: 'false' };
  },

  updateLastSeen: (b, me) => { me.lastSeen = Date.now(); return { error: 'false' }; },

  updateLocation: (b, me) => {
    me.location = { lat: Number(b.locLattitude), long: Number(b.locLongitude) };
    return { error: 'false' };
  },

  accountdelete: (b, me) => { me.deleted = true; return { error: 'false', message: 'Account deleted' }; },
  accountdeleteActivate: (b, me) => { me.deleted = false; return { error: 'false', message: 'Account reactivated' }; },
  logout: (b, me, abs, token) => { sessions.delete(token); return { error: 'false', message: 'Logged out' }; },

  report: (b) => {
    const other = users.get(String(b.receiverID));
    if (!other || !users.has(String(b.senderID))) throw new Reply(400, { error: 'true', message: 'Unknown user' });
    other.reports.add(String(b.senderID));
    return { error: 'false', message: 'Reported' };
  },

  seeLikedPerson: (b, me, abs) => ({ error: 'false', LikedPerson: [...users.values()]
    .filter((u) => liked(u.id, me.id) && !swiped(me.id, u.id) && complete(u))
    .map((u) => ({ id: u.id, userName: u.userName, age: age(u.dob), displayPic: u.images.length ? abs(u.images[0]) : '',
      isSuperLiked: liked(u.id, me.id).type === 'superlike' ? '1' : '0' })) }),

  Matches: (b, me, abs) => ({ error: 'false', matches: [...users.values()]
    .filter((u) => u.id !== me.id && matched(me.id, u.id) && conversation(me.id, u.id).length === 0)
    .map((u) => person(me, u, abs)) }),

  chatlist: (b, me, abs) => ({ error: 'false', chatList: [...users.values()]
    .filter((u) => u.id !== me.id && matched(me.id, u.id) && conversation(me.id, u.id).length > 0)
    .map((u) => {
      const last = conversation(me.id, u.id).slice(-1)[0];
      return Object.assign(person(me, u, abs), { lastMsg: last.content, content_type: last.content_type,
        lastMsgSentBy: last.from, Time: String(last.time) });
    })
    .sort((x, y) => Number(y.Time) - Number(x.Time)) }),

  editProfile: (b, me, abs) => {
    ['aboutUser', 'jobTitle', 'company', 'school', 'gender'].forEach((k) => { if (b[k] !== undefined) me[k] = String(b[k]); });
    return { error: 'false', results: [profile(me, abs)] };
  },

  insertImage: (b, me, abs) => {
    if (me.images.length >= 6) throw new Reply(400, { error: 'true', message: 'You can have at most 6 photos' });
    me.images.push(String(b.imageURL));
    return { error: 'false', images: me.images.map((i) => ({ imageURL: abs(i) })) };
  },

  deleteImage: (b, me, abs) => {
    me.images = me.images.filter((i) => abs(i) !== b.imageURL && i !== b.imageURL);
    return { error: 'false', images: me.images.map((i) => ({ imageURL: abs(i) })) };
  },

  settingRequest: (b, me) => ({ error: 'false', dontShowAge: me.dontShowAge, makeDistanceInvisible: me.makeDistanceInvisible,
    preferredCountries: me.preferredCountries, locations: locationsOf(me) }),

  settings: (b, me) => {
    me.dontShowAge = b.dontShowAge === '1' ? '1' : '0';
    me.makeDistanceInvisible = b.makeDistanceInvisible === '1' ? '1' : '0';
    if (b.preferredCountries !== undefined) me.preferredCountries = String(b.preferredCountries);
    me.locations.forEach((l) => { l.isSelected = l.id === String(b.locationId || '') ? '1' : '0'; });
    return { error: 'false', message: 'Settings saved' };
  },

  locationChange: (b, me) => {
    me.locations.forEach((l) => { l.isSelected = '0'; });
    me.locations.push({ id: 'l' + nextId++, cityname: String(b.cityname || ''), address: String(b.address || ''),
      lat: Number(b.latitude), long: Number(b.longitude), isSelected: '1' });
    return { error: 'false', locations: locationsOf(me) };
  },

  increaseSentMsgCount: (b, me) => { me.sentMsgCount++; return { error: 'false', sentMsgCount: me.sentMsgCount }; },

  newiospayment: (b, me) => {
    if (!b.productId || !b.purchaseToken) throw new Reply(400, { error: 'true', message: 'No purchase' });
    me.subscription = 'gold';
    return { error: 'false', subscription: me.subscription };
  },
};
routes.verifyRealOtp = routes.verify;

function upload(req, body, abs) {
  const match = /boundary=(?:"([^"]+)"|([^;]+))/.exec(req.headers['content-type'] || '');
  if (!match) throw new Reply(400, { error: 'true', message: 'Not multipart' });
  const boundary = Buffer.from('--' + (match[1] || match[2]));
  const start = body.indexOf(boundary);
  const headerEnd = body.indexOf('\r\n\r\n', start);
  const end = body.indexOf(Buffer.concat([Buffer.from('\r\n'), boundary]), headerEnd);
  if (start < 0 || headerEnd < 0 || end < 0) throw new Reply(400, { error: 'true', message: 'No file part' });
  const name = crypto.randomBytes(8).toString('hex') + '.jpg';
  uploads.set(name, body.subarray(headerEnd + 4, end));
  return { error: 'false', URL: abs('/uploads/' + name) };
}

function instagram(url, abs) {
  const m = /^\/v1\/users\/([^/]+)\/media\/recent\/?$/.exec(url.pathname);
  const user = m && [...users.values()].find((u) => u.instagram && u.instagram.senderId === m[1]);
  if (!user || user.instagram.status !== 'connect' || user.instagram.token !== url.searchParams.get('access_token')) {
    return [400, { error: { message: 'The access_token provided is invalid.' } }];
  }
  return [200, { data: user.instagram.photos.map((p) => ({ images: { standard_resolution: { url: abs(p) } } })) }];
}

function absolute(host) {
  return (p) => (/^https?:/.test(p) ? p : 'http://' + host + p);
}

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function serveFile(res, data, type) {
  res.writeHead(200, { 'Content-Type': type });
  res.end(data);
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, 'http://' + (req.headers.host || 'localhost'));
    const abs = absolute(req.headers.host || '127.0.0.1:' + port);
    const body = Buffer.concat(chunks);
    try {
      if (url.pathname.startsWith('/images/')) {
        const file = path.join(__dirname, 'images', path.basename(url.pathname));
        return fs.existsSync(file) ? serveFile(res, fs.readFileSync(file), 'image/png') : send(res, 404, { message: 'Not found' });
      }
      if (url.pathname.startsWith('/uploads/')) {
        const data = uploads.get(path.basename(url.pathname));
        return data ? serveFile(res, data, 'image/jpeg') : send(res, 404, { message: 'Not found' });
      }
      if (url.pathname.startsWith('/v1/')) {
        const [status, answer] = instagram(url, abs);
        return send(res, status, answer);
      }
      const name = url.pathname.replace(/^\/user\//, '');
      if (!url.pathname.startsWith('/user/') || !routes[name] && name !== 'profilePicUpload') {
        return send(res, 404, { error: 'true', message: 'No such path' });
      }
      if (name === 'profilePicUpload') return send(res, 200, upload(req, body, abs));
      let fields = {};
      if (body.length) {
        try { fields = JSON.parse(body.toString('utf8')); } catch (e) { throw new Reply(400, { error: 'true', message: 'Body is not JSON' }); }
      }
      const token = fields.accessToken || req.headers.accesstoken || '';
      const me = users.get(sessions.get(token));
      if (!open.has(name) && !me) throw new Reply(401, { error: 'true', message: 'Invalid session, please log in again' });
      send(res, 200, routes[name](fields, me, abs, token));
    } catch (e) {
      if (e instanceof Reply) return send(res, e.status, e.body);
      console.error(e);
      send(res, 500, { error: 'true', message: 'Server error' });
    }
  });
});

// ---- Socket.IO -----------------------------------------------------------------------------

const io = new Server(server, { cors: { origin: '*' } });
io.on('connection', (socket) => {
  const abs = absolute(socket.handshake.headers.host || '127.0.0.1:' + port);
  const who = (data) => users.get(sessions.get((data && data.accessToken) || socket.handshake.query.accessToken));
  const ack = (fn, value) => { if (typeof fn === 'function') fn(value); };

  socket.on('online', (data) => {
    const me = who(data);
    if (!me) return;
    socket.join(me.id);
    me.lastSeen = Date.now();
  });

  socket.on('getMessages', (data, fn) => {
    const me = who(data);
    const other = data && users.get(String(data.receiverID));
    if (!me || !other) return ack(fn, { error: 'true', message: 'Unknown user', messages: [] });
    ack(fn, { userName: other.userName, displayPic: other.images.length ? abs(other.images[0]) : '',
      messages: conversation(me.id, other.id).map((m) => messageFor(me, m)) });
  });

  socket.on('sendMessage', (data, fn) => {
    const me = who(data);
    const other = data && users.get(String(data.receiverID));
    if (!me || !other || !matched(me.id, other.id)) return ack(fn, { error: 'true', message: 'You can only message your matches' });
    const m = { from: me.id, to: other.id, content: String(data.content || ''), content_type: String(data.content_type || 'text'), time: Date.now() };
    messages.push(m);
    socket.join(me.id);
    io.to(other.id).emit('message', messageFor(other, m));
    ack(fn, messageFor(me, m));
  });
});

loadSeed();
server.listen(port, '127.0.0.1', () => {
  console.log('stub server ready on http://127.0.0.1:' + server.address().port + '/');
});
