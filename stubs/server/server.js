// Stand-in for the app's real server: the JSON API the app's GarreroConnectionController calls, with restaurants and zip
// positions read from the JSON files beside this one and users, tokens, addresses and cards kept in memory.
// Start: node stubs/server/server.js (port from env PORT, default 8642).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const PORT = Number(process.env.PORT) || 8642;
const TOKEN_LIFETIME_MS = 24 * 60 * 60 * 1000;
const load = (name) => JSON.parse(fs.readFileSync(path.join(__dirname, name), 'utf8'));
const restaurants = load('restaurants.json');
const zips = load('zips.json');
const users = {};        // email -> {email, password, name, addresses, phones, cards}
const tokens = {};       // token -> {email, expires}
const deviceTokens = []; // [{device_token, email}]
let nextId = 1;

class HttpError extends Error {
  constructor(status, body) { super(body.message); this.status = status; this.body = body; }
}
const refuse = (errors) => new HttpError(422, { message: Object.values(errors).join(' '), errors });
const text = (v) => (v === undefined || v === null ? '' : String(v)).trim();

function issueToken(user) {
  const token = crypto.randomUUID();
  tokens[token] = { email: user.email, expires: Date.now() + TOKEN_LIFETIME_MS };
  return { token, user: { email: user.email, name: user.name, addresses: user.addresses, phones: user.phones, cards: user.cards } };
}

function userOf(authToken) {
  const t = tokens[authToken];
  if (!t || t.expires < Date.now()) {
    delete tokens[authToken];
    throw new HttpError(401, { error: 'session_timeout', message: 'Your session has expired. Please log in again.' });
  }
  return users[t.email];
}

/** Adds the address field errors of a (an address or card) to errors; returns the zip's position or null. */
function checkAddress(a, errors) {
  if (!text(a.street1)) errors.street1 = 'Street address is required.';
  if (!text(a.city)) errors.city = 'City is required.';
  if (!/^[A-Za-z]{2}$/.test(text(a.state))) errors.state = 'State must be a 2-letter code.';
  const zip = text(a.zip);
  if (!/^\d{5}$/.test(zip)) errors.zip = 'Zip code must be 5 digits.';
  else if (!zips[zip]) errors.zip = 'This zip code is not in our service area.';
  return zips[zip] || null;
}

function milesBetween(lat1, lng1, lat2, lng2) {
  const rad = Math.PI / 180, dLat = (lat2 - lat1) * rad, dLng = (lng2 - lng1) * rad;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLng / 2) ** 2;
  return 2 * 3958.8 * Math.asin(Math.sqrt(h));
}

function inArea(area, lat, lng) {
  if (area[0] === 1) return milesBetween(area[2], area[3], lat, lng) <= area[1];
  let inside = false; // ray casting over the [lat, lng] corners
  for (let i = 1, j = area.length - 2; i < area.length; j = i, i += 2) {
    if ((area[i] > lat) !== (area[j] > lat) &&
        lng < (area[j + 1] - area[i + 1]) * (lat - area[i]) / (area[j] - area[i]) + area[i + 1]) inside = !inside;
  }
  return inside;
}

function luhn(digits) {
  let sum = 0;
  for (let i = 0; i < digits.length; i++) {
    let d = Number(digits[digits.length - 1 - i]);
    if (i % 2 === 1) { d *= 2; if (d > 9) d -= 9; }
    sum += d;
  }
  return sum % 10 === 0;
}

const BRANDS = [
  { name: 'Amex', prefix: /^3[47]/, lengths: [15] },
  { name: 'Visa', prefix: /^4/, lengths: [13, 16, 19] },
  { name: 'Mastercard', prefix: /^5[1-5]/, lengths: [16] },
  { name: 'Discover', prefix: /^(6011|65)/, lengths: [16] },
];

function checkCard(c, errors) {
  if (!text(c.cardholder_name)) errors.cardholder_name = 'Cardholder name is required.';
  const number = text(c.number).replace(/[\s-]/g, '');
  const brand = BRANDS.find((b) => b.prefix.test(number));
  if (!/^\d{13,19}$/.test(number) || !luhn(number)) errors.number = 'Card number is not valid.';
  else if (!brand) errors.card_type = 'This card type is not accepted.';
  else if (!brand.lengths.includes(number.length)) errors.number = 'Card number has the wrong length for ' + brand.name + '.';
  const exp = /^(\d{2})\/(\d{2})$/.exec(text(c.expiration_date));
  const month = exp ? Number(exp[1]) : 0;
  if (month < 1 || month > 12) errors.expiration_date = 'Expiration date must be MM/YY.';
  else if (new Date(2000 + Number(exp[2]), month, 1) <= new Date()) errors.expiration_date = 'This card has expired.';
  if (!(brand && brand.name === 'Amex' ? /^\d{4}$/ : /^\d{3}$/).test(text(c.cvv))) errors.cvv = 'Security code is not valid.';
  checkAddress(c, errors);
}

const routes = {
  'GET restaurants': () => [200, { restaurants }],

  'POST users': (b) => {
    const email = text(b.email).toLowerCase(), name = text(b.name), errors = {};
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) errors.username = 'Please enter a valid email address.';
    else if (users[email]) errors.username = 'This email is already registered.';
    if (!/\S+\s+\S+/.test(name)) errors.name = 'Please enter your first and last name.';
    if (text(b.password).length < 6) errors.password = 'Password must be at least 6 characters.';
    if (Object.keys(errors).length) throw refuse(errors);
    users[email] = { email, password: text(b.password), name, addresses: [], phones: [], cards: [] };
    return [201, issueToken(users[email])];
  },

  'POST login': (b) => {
    const user = users[text(b.email).toLowerCase()];
    if (!user || user.password !== text(b.password)) {
      throw new HttpError(401, { error: 'invalid_login', message: 'The email or password is incorrect.' });
    }
    return [200, issueToken(user)];
  },

  'POST device_tokens': (b) => {
    const token = text(b.device_token);
    if (!token) throw refuse({ device_token: 'Device token is required.' });
    const session = tokens[text(b.auth_token)], email = session ? session.email : null;
    const known = deviceTokens.find((d) => d.device_token === token);
    if (known) known.email = email || known.email;
    else deviceTokens.push({ device_token: token, email });
    return [200, {}];
  },

  'GET device_tokens': () => [200, { device_tokens: deviceTokens.map((d) => d.device_token) }],

  'POST addresses/validate': (b) => {
    const errors = {}, pos = checkAddress(b.address || {}, errors);
    const r = restaurants.find((x) => x.id === Number(b.restaurant_id));
    if (pos && !(r && r.delivery_area && inArea(r.delivery_area, pos.lat, pos.lng))) {
      errors.zip = 'This address is outside the delivery area.';
    }
    if (Object.keys(errors).length) throw refuse(errors);
    return [200, { lat: pos.lat, lng: pos.lng }];
  },

  'POST addresses': (b) => {
    const user = userOf(b.auth_token), a = b.address || {}, errors = {}, pos = checkAddress(a, errors);
    if (Object.keys(errors).length) throw refuse(errors);
    const address = Object.assign({}, a, { id: nextId++, lat: pos.lat, lng: pos.lng });
    user.addresses.push(address);
    return [201, { address }];
  },

  'POST cards': (b) => {
    const user = userOf(b.auth_token), c = b.card || {}, errors = {};
    checkCard(c, errors);
    if (Object.keys(errors).length) throw refuse(errors);
    const pos = zips[text(c.zip)];
    const card = Object.assign({}, c, { id: nextId++, lat: pos.lat, lng: pos.lng });
    user.cards.push(card);
    return [201, { card }];
  },
};

const server = http.createServer((req, res) => {
  let raw = '';
  req.on('data', (chunk) => { raw += chunk; });
  req.on('end', () => {
    let status, body;
    try {
      const route = routes[req.method + ' ' + new URL(req.url, 'http://x').pathname.replace(/^\/(api\/)?|\/$/g, '')];
      if (!route) throw new HttpError(404, { message: 'Not found' });
      let json = {};
      try { json = raw ? JSON.parse(raw) : {}; } catch (e) { throw new HttpError(400, { message: 'Body is not JSON' }); }
      [status, body] = route(json || {});
    } catch (e) {
      status = e.status || 500;
      body = e.body || { message: String(e) };
    }
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
    console.log(req.method + ' ' + req.url + ' -> ' + status);
  });
});

server.listen(PORT, '127.0.0.1', () => console.log('stub server listening on ' + PORT));
for (const signal of ['SIGTERM', 'SIGINT']) {
  process.on(signal, () => { server.close(); process.exit(0); });
}
